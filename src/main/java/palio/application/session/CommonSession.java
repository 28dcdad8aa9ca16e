package palio.application.session;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The class representing a server session created from a {@link SessionSource}.
 */
public abstract class CommonSession {

  /**
   * Replaceable after construction through setSource; getName reads it on every call, so a null
   * source makes getName throw.
   */
  protected SessionSource source;

  /**
   * The list of registered session listeners.
   */
  private List<SessionListener> listeners = new CopyOnWriteArrayList<SessionListener>();

  /**
   * Creates session.
   *
   * @param source the source of the session
   */
  protected CommonSession(SessionSource source) {
    this.source = source;
  }

  public SessionSource getSource() { return source; }
  public void setSource(SessionSource source) { this.source = source; }

  /**
   * Returns an user-friendly name of this session.
   */
  public String getName() { return source.getName(); }

  public abstract boolean isConnected();
  public abstract void closeSession();

  /**
   * Notifies listeners in registration order; a listener registered twice is notified twice, since
   * add does not check duplicates.
   */
  protected void fireSessionOpened() {
    for (SessionListener listener : listeners)
      listener.sessionStarted(this);
  }
  protected void fireSessionClosed() {
    for (SessionListener listener : listeners)
      listener.sessionFinished(this);
  }
  protected void fireConnectionEstablished() {
    for (SessionListener listener : listeners)
      listener.connectionEstablished(this);
  }
  protected void fireConnectionLost(Exception e) {
    for (SessionListener listener : listeners)
      listener.connectionLost(this, e);
  }

  public void addSessionListener(SessionListener listener) {
    listeners.add(listener);
  }
  /**
   * Removes only the first matching registration.
   */
  public void removeSessionListener(SessionListener listener) {
    listeners.remove(listener);
  }
}
