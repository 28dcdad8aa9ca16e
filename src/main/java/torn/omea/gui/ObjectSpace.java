package torn.omea.gui;

/**
 * The range of objects a model or function accepts.
 */
public interface ObjectSpace<O>
{
  Class commonClass();

  /**
   * Takes any Object, so callers can test values of unknown type.
   */
  boolean isValid(Object object);
}
