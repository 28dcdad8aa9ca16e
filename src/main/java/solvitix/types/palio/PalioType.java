/*
 * Base of Palio types: narrows environment() to PalioEnvironment and builds text keys from the
 * type name.
 */
package solvitix.types.palio;

import javax.swing.Icon;

import solvitix.util.Language;

import palio.application.session.OmeaType;

public abstract class PalioType extends OmeaType
{
  public PalioEnvironment environment()
  {
    return (PalioEnvironment) super.environment();
  }

  protected PalioType(PalioEnvironment environment, String type)
  {
    super(environment, type);
  }

  /**
   * Prefixes the key with the type name, e.g. "creation-with-object" on pages becomes
   * "pages.creation-with-object".
   */
  public String lang(String locale, String ... parameters)
  {
    return Language.getText(type() + '.' + locale, parameters);
  }

  public Icon getIcon()
  {
    return null;
  }
}
