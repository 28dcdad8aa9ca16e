package torn.omea.gui.models;

/**
 * A function result that cannot be given now: still loading, not existing, or not accessible.
 */
public class ResultUnavailableException extends Exception
{
  public enum Variant
  {
    UNAVAILABLE, NOT_EXIST, NO_ACCESS
  }

  private final Variant variant;

  public ResultUnavailableException(Variant variant)
  {
    this.variant = variant;
  }

  public ResultUnavailableException(Variant variant, Throwable cause)
  {
    super(cause);
    this.variant = variant;
  }

  public Variant getVariant()
  {
    return variant;
  }
}
