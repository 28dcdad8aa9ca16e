package palio.application.session;

import java.util.EventListener;

/**
 * Told of the sessions added to and removed from the workspace, and of the active one changing.
 */
public interface WorkspaceListener<S extends CommonSession> extends EventListener {
  void sessionAdded(S session);
  void sessionRemoved(S session);
  /**
   * The previously active session comes first, the new one second.
   */
  void activeSessionChanged(S oldSession, S newSession);
}
