/*
 * Keeps a static registry of open sessions plus the active one, and broadcasts every change to
 * registered WorkspaceListeners. registerOnFirstLogin is a one-shot listener: on its first
 * sessionStarted it detaches itself and adds that session to the registry. setActiveContext
 * notifies listeners with the old and new session. It ignores calls made while that notification
 * runs, so a listener that changes the selection in response cannot recurse. Closing a session
 * calls closeSession before the removal notification goes out.
 */
package palio.application.session;

import java.util.ArrayList;
import java.util.LinkedList;

public class WorkspaceManager {

  public static final SessionListener registerOnFirstLogin = new SessionListener() {
    public void sessionStarted(CommonSession session) {
        // Detaching first means later starts of the same session do not add it to the registry a
        // second time.
        session.removeSessionListener(this);
        addSession(session);
    }
    public void sessionFinished(CommonSession session) {}
    public void connectionEstablished(CommonSession session) { }
    public void connectionLost(CommonSession session, Exception exception) { }
  };

  private static CommonSession activeContext = null;
  /**
   * Set to true only while fireActiveSessionChanged runs; the finally block resets it even when a
   * listener throws.
   */
  private static boolean ignoreActiveContextChanges = false;
  /**
   * No duplicate check is made: adding the same session twice lists it twice and fires
   * sessionAdded twice.
   */
  private static final ArrayList<CommonSession> availableContexts = new ArrayList<CommonSession>(2);
  private static final LinkedList<WorkspaceListener> workspaceListeners = new LinkedList<WorkspaceListener>();

  public static CommonSession getActiveSession() {
    return activeContext;
  }

  public static void setActiveContext(CommonSession activeContext) {
    if (ignoreActiveContextChanges) return;
    // Reference comparison, so setting the current session again, including null to null, fires
    // nothing.
    if (WorkspaceManager.activeContext == activeContext) return;
    CommonSession previousContext = WorkspaceManager.activeContext;
    WorkspaceManager.activeContext = activeContext;
    ignoreActiveContextChanges = true;
    try {
      fireActiveSessionChanged(previousContext, activeContext);
    } finally {
      ignoreActiveContextChanges = false;
    }
  }

  public static int getAvailableContextCount() {
    return availableContexts.size();
  }

  public static void addSession(CommonSession session) {
    availableContexts.add(session);
    fireSessionAdded(session);
  }

  public static void removeSession(CommonSession session) {
    // Listeners are notified even if the session was not in the list; only the first occurrence is
    // removed.
    availableContexts.remove(session);
    fireSessionRemoved(session);
  }

  public static void addWorkspaceListener(WorkspaceListener listener) {
    workspaceListeners.add(listener);
  }

  public static void removeWorkspaceListener(WorkspaceListener listener) {
    workspaceListeners.remove(listener);
  }

  private static void fireSessionAdded(CommonSession session) {
    // Iterates the live LinkedList, so a listener must not add or remove listeners during dispatch
    // or the iterator fails.
    for (WorkspaceListener listener : workspaceListeners)
      listener.sessionAdded(session);
  }

  private static void fireSessionRemoved(CommonSession session) {
    for (WorkspaceListener listener : workspaceListeners)
      listener.sessionRemoved(session);
  }

  private static void fireActiveSessionChanged(CommonSession oldSession, CommonSession newSession) {
    for (WorkspaceListener listener : workspaceListeners)
      listener.activeSessionChanged(oldSession, newSession);
  }

  public static void closeSession(CommonSession session) {
    session.closeSession();
    removeSession(session);
  }

  public static boolean closeAllSessions() {
    // Always takes index 0; the loop ends only because removeSession deletes that entry each pass.
    // The method returns true unconditionally.
    while (!availableContexts.isEmpty()) {
      CommonSession session = availableContexts.get(0);
      session.closeSession();
      removeSession(session);
    }
    return true;
  }

  public static CommonSession getDefaultProject() {
    // Null when no session or more than one is open; with exactly one, that session is the
    // default.
    return availableContexts.size() == 1 ? availableContexts.get(0) : null;
  }

}
