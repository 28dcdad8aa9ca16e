/*
 * Exercises WorkspaceManager's static registry of sessions: adding a session when it first opens,
 * switching the active session, and closing all sessions in order when one refuses. Because the
 * manager is static, each test notes the sessions it makes, and the cleanup lifts every veto,
 * closes everything and clears the active session, so no state reaches the next test.
 * Notifications are recorded as strings built from session names.
 */
package palio.application.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WorkspaceManagerTest {

  /**
   * With veto set, closeSession throws before marking the session closed or firing the closed
   * event, so the session stays open.
   */
  static class TestSession extends CommonSession {
    boolean veto;
    boolean closed;

    TestSession(String instance) {
      // Names come out as "admin@db:5465/" followed by the instance, as the expected events show.
      super(new DefaultSessionSource("admin", null, "db", 5465, instance));
    }
    public boolean isConnected() { return !closed; }
    public void closeSession() {
      if (veto) throw new IllegalStateException("unsaved changes");
      closed = true;
      fireSessionClosed();
    }
    /**
     * Fires the opened event with no real connection, so a test can open the same session more
     * than once.
     */
    void start() { fireSessionOpened(); }
  }

  private final List<String> events = new ArrayList<String>();
  private final List<TestSession> sessions = new ArrayList<TestSession>();

  /**
   * Records each notification as text; an active change is written "old -> new", with "null" when
   * no session was active before.
   */
  private final WorkspaceListener<CommonSession> recorder = new WorkspaceListener<CommonSession>() {
    public void sessionAdded(CommonSession session) { events.add("added " + session.getName()); }
    public void sessionRemoved(CommonSession session) { events.add("removed " + session.getName()); }
    public void activeSessionChanged(CommonSession oldSession, CommonSession newSession) {
      events.add((oldSession == null ? null : oldSession.getName()) + " -> " + newSession.getName());
      // a listener cannot switch again while the change is announced
      WorkspaceManager.setActiveContext(oldSession);
    }
  };

  private TestSession session(String instance) {
    TestSession session = new TestSession(instance);
    sessions.add(session);
    return session;
  }

  /**
   * The recorder is removed first, so the cleanup adds no events. Vetoes are lifted next, so
   * closeAllSessions can close every session left open.
   */
  @AfterEach
  void leaveWorkspaceEmpty() {
    WorkspaceManager.removeWorkspaceListener(recorder);
    for (TestSession session : sessions) session.veto = false;
    WorkspaceManager.closeAllSessions();
    WorkspaceManager.setActiveContext(null);
  }

  @Test
  void sessionsJoinAtTheirFirstLogonAndTheActiveOneSwitches() {
    WorkspaceManager.addWorkspaceListener(recorder);
    TestSession a = session("a");
    TestSession b = session("b");
    // registerOnFirstLogin is the listener that adds a session to the workspace when that session
    // opens.
    a.addSessionListener(WorkspaceManager.registerOnFirstLogin);
    b.addSessionListener(WorkspaceManager.registerOnFirstLogin);
    a.start();
    // The second start of a must not add it again: the count stays 2, and only one "added" event
    // appears for a.
    a.start();
    b.start();
    assertEquals(2, WorkspaceManager.getAvailableContextCount());

    // Choosing a twice gives one change event. The listener's switch back to the old session is
    // not applied, so b is active after the third call and the trace ends with "a -> b".
    WorkspaceManager.setActiveContext(a);
    WorkspaceManager.setActiveContext(a);
    WorkspaceManager.setActiveContext(b);

    assertSame(b, WorkspaceManager.getActiveSession());
    assertEquals(List.of("added admin@db:5465/a", "added admin@db:5465/b",
        "null -> admin@db:5465/a", "admin@db:5465/a -> admin@db:5465/b"), events);
  }

  @Test
  void closingAllSessionsStopsAtTheOneThatVetoes() {
    TestSession a = session("a");
    TestSession b = session("b");
    TestSession c = session("c");
    WorkspaceManager.addSession(a);
    WorkspaceManager.addSession(b);
    WorkspaceManager.addSession(c);
    WorkspaceManager.addWorkspaceListener(recorder);
    b.veto = true;

    // Sessions close in the order they were added: a closes and is removed, b throws, and c is
    // never reached, which leaves two sessions.
    assertThrows(IllegalStateException.class, WorkspaceManager::closeAllSessions);
    assertEquals(List.of("removed admin@db:5465/a"), events);
    assertEquals(2, WorkspaceManager.getAvailableContextCount());
    assertTrue(a.closed && !b.closed && !c.closed);

    b.veto = false;
    // Once the veto is lifted, closeAllSessions returns true and empties the workspace.
    assertTrue(WorkspaceManager.closeAllSessions());
    assertEquals(0, WorkspaceManager.getAvailableContextCount());
    assertTrue(b.closed && c.closed);
  }
}
