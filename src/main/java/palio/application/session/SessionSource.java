package palio.application.session;

/**
 * Where a session connects to and with which credentials by default.
 */
public abstract class SessionSource {

  /** An user-friendly name of the sessions made from this source. */
  public abstract String getName();
  /**
   * Where sessions from this source connect.
   */
  public abstract String getHost();
  public abstract int getPort();
  public abstract String getInstance();
  /**
   * Login and password offered when no other is given.
   */
  public abstract String getDefaultLogin();
  public abstract String getDefaultPassword();
}
