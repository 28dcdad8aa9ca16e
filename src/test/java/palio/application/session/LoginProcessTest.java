package palio.application.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import torn.omea.framework.errors.OmeaException;
import torn.omea.net.Client;

/** Opens no window but builds the logon dialog, so it needs a display. */
class LoginProcessTest {

  private final List<String> calls = new ArrayList<String>();

  private final Client client = (Client) Proxy.newProxyInstance(Client.class.getClassLoader(),
      new Class<?>[] { Client.class }, (proxy, method, args) -> {
        calls.add(method.getName());
        return null;
      });

  /** Prefills the dialog from the session's source, as the designer's session does. */
  private LoginProcess process(final CommonSession session, final boolean refused) {
    return new LoginProcess(null, false, false, null) {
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

  private LoginProcess logon(boolean refused) throws Exception {
    CommonSession session = new WorkspaceManagerTest.TestSession("main");
    session.setSource(new DefaultSessionSource("admin", "secret", "db", 5465, "main"));
    final LoginProcess process = process(session, refused);
    SwingUtilities.invokeAndWait(() -> {
      process.getLoginDialog().login();
      process.getLoginDialog().dispose();
    });
    return process;
  }

  @Test
  void theSourcesCredentialsOpenTheConnection() throws Exception {
    LoginProcess process = logon(false);
    assertEquals(List.of("admin/secret", "initialize"), calls);
    assertSame(client, process.getConnection());
  }

  @Test
  void aRefusedLogonShutsTheConnectionDown() throws Exception {
    LoginProcess process = logon(true);
    assertEquals(List.of("admin/secret", "initialize", "shutdown", "refused"), calls);
    assertNull(process.getConnection());
  }
}
