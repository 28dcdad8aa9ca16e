package solvitix.types.versioner;

import solvitix.util.Language;

import palio.application.session.OmeaType;

public abstract class VersionerType extends OmeaType
{
  protected VersionerType(VersionerEnvironment environment, String type)
  {
    super(environment, type);
  }

  public VersionerEnvironment environment()
  {
    return (VersionerEnvironment) super.environment();
  }

  /**
   * Key is the type name, a dot, then the given suffix, e.g. "versions" and "select" give
   * "versions.select".
   */
  public String lang(String locale, String... parameters)
  {
    // The locale argument is only the key suffix; the parameters go unchanged to Language.getText.
    return Language.getText(type() + '.' + locale, parameters);
  }
}
