/*
 * Drives LoginProcess with its connection, session start and error display replaced by recorders,
 * so that a logon can be checked as a list of calls. The credentials reach the dialog from a
 * DefaultSessionSource, and the connection is a proxy that records each method invoked on it. A
 * refused start shows whether the connection is shut down and, with the dialog and monitor in use,
 * whether the dialog appears again.
 */
package palio.application.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import torn.omea.framework.errors.OmeaException;
import torn.omea.net.Client;

/** Opens no window but builds the logon dialog, so it needs a display. */
class LoginProcessTest {

  /**
   * Shared by the proxy and by every overridden method; each test compares it against the expected
   * order of calls.
   */
  private final List<String> calls = new ArrayList<String>();

  /**
   * Every Client method only records its name and returns null, so "shutdown" in the list shows
   * that the process shut this connection.
   */
  private final Client client = (Client) Proxy.newProxyInstance(Client.class.getClassLoader(),
      new Class<?>[] { Client.class }, (proxy, method, args) -> {
        calls.add(method.getName());
        return null;
      });

  /** Prefills the dialog from the session's source, as the designer's session does. */
  private LoginProcess process(final CommonSession session, final boolean refused, boolean dialogAndMonitor) {
    // The returned process records the "user/password" pair given to createConnection,
    // "initialize" when the session starts, and the message of each error shown. With refused set,
    // initializeSession throws with the message "refused".
    return new LoginProcess(null, dialogAndMonitor, dialogAndMonitor, null) {
      protected LoginDialog createLoginDialog() {
        LoginDialog dialog = super.createLoginDialog();
        dialog.setLogin(session.getSource().getDefaultLogin());
        dialog.setPassword(session.getSource().getDefaultPassword());
        return dialog;
      }
      protected Client createConnection(String user, String password) {
        calls.add(user + "/" + password);
        return client;
      }
      protected void initializeSession(Client connection) throws OmeaException {
        calls.add("initialize");
        if (refused) throw new OmeaException("refused");
      }
      protected void showErrorMessage(Exception exception) {
        calls.add(exception.getMessage());
      }
    };
  }

  /**
   * Runs the logon on the Swing thread without start(): login() on the dialog makes the attempt,
   * and dispose releases the dialog before invokeAndWait returns. The assertions read the calls
   * right after that.
   */
  private LoginProcess logon(boolean refused) throws Exception {
    CommonSession session = new WorkspaceManagerTest.TestSession("main");
    session.setSource(new DefaultSessionSource("admin", "secret", "db", 5465, "main"));
    final LoginProcess process = process(session, refused, false);
    SwingUtilities.invokeAndWait(() -> {
      process.getLoginDialog().login();
      process.getLoginDialog().dispose();
    });
    return process;
  }

  @Test
  void theSourcesCredentialsOpenTheConnection() throws Exception {
    LoginProcess process = logon(false);
    // The source's credentials "admin/secret" reach createConnection, initialization follows, and
    // the proxied client is kept as the connection.
    assertEquals(List.of("admin/secret", "initialize"), calls);
    assertSame(client, process.getConnection());
  }

  @Test
  void aRefusedLogonShutsTheConnectionDown() throws Exception {
    LoginProcess process = logon(true);
    // On refusal, initialization throws, shutdown is called on the client before the error is
    // shown with its message "refused", and no connection is kept.
    assertEquals(List.of("admin/secret", "initialize", "shutdown", "refused"), calls);
    assertNull(process.getConnection());
  }

  /** As the designer logs on: the dialog, a monitored attempt, and the dialog back when refused. */
  @Test
  void aRefusedLogonBringsTheLoginDialogBack() throws Exception {
    CommonSession session = new WorkspaceManagerTest.TestSession("main");
    session.setSource(new DefaultSessionSource("admin", "wrong", "db", 5465, "main"));
    final LoginProcess process = process(session, true, true);
    // start is queued with invokeLater and the dialog is polled for, so the test thread never
    // waits on start itself.
    SwingUtilities.invokeLater(process::start);
    assertTrue(await(() -> process.getLoginDialog().isVisible()));
    SwingUtilities.invokeAndWait(() -> process.getLoginDialog().login());
    // Here the attempt runs under a monitor, so the test polls until the refusal has been recorded
    // and the dialog is visible again.
    boolean back = await(() -> calls.contains("refused") && process.getLoginDialog().isVisible());
    // Disposed before the assertion, so a failing check does not leave the dialog open.
    SwingUtilities.invokeAndWait(() -> process.getLoginDialog().dispose());
    assertTrue(back);
  }

  /** Asks on the Swing thread until the answer is yes, or for five seconds. */
  private static boolean await(BooleanSupplier question) throws Exception {
    // A one-element array lets the lambda run on the Swing thread hand its answer back. There are
    // up to 100 tries, 50 ms apart from the second one on, which is about five seconds; the loop
    // stops at the first true.
    final boolean[] answer = new boolean[1];
    for (int i = 0; i < 100 && !answer[0]; i++) {
      if (i > 0) Thread.sleep(50);
      SwingUtilities.invokeAndWait(() -> answer[0] = question.getAsBoolean());
    }
    return answer[0];
  }
}
