package palio.application.session;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import torn.gui.customize.MessageDialogStyle;
import torn.omea.framework.errors.OmeaException;
import torn.omea.net.Client;
import torn.omea.utils.JavaUtils;
import torn.util.process.ProcessMonitor;

/**
 * The class responsible for logging into server Omea instance using information
 * entered to the dialog window. Subclasses create the
 * {@link torn.omea.net.Client Client} connection and initialize the session.
 */
public abstract class LoginProcess {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("torn/text/dialogs");

    private final Window owner;
    private final boolean openLoginDialog;
    private final boolean useLoginMonitor;
    private final Runnable runWhenDone;

    private Client connection;
    // GUI objects
    private LoginDialog _loginDialog; // lazy initialization
    // GUI objects' parameters
    private String loginDialogTitle = bundle.getString("loginDialog.title");
    private Image loginDialogIcon = null;

    protected LoginProcess(
            Window owner,
            boolean openLoginDialog,
            boolean useLoginMonitor,
            Runnable runWhenDone
    ) {
        this.owner = owner;
        this.openLoginDialog = openLoginDialog;
        this.useLoginMonitor = useLoginMonitor;
        this.runWhenDone = runWhenDone;
    }
    /**
     * The dialog is modal, so setVisible blocks; off the event thread, invokeAndWait makes the
     * caller wait for it too. Any failure of invokeAndWait is swallowed and the dialog may never
     * appear.
     */
    private void showLoginDialog() {
        if (EventQueue.isDispatchThread())
            getLoginDialog().setVisible(true);
        else {
            try {
                SwingUtilities.invokeAndWait(
                        new Runnable() { public void run() { getLoginDialog().setVisible(true); } }
                );
            }
            catch (Exception e) {}
        }
    }
    public void start() {
        if (openLoginDialog)
            showLoginDialog();
    }
    private void done() {
        if (runWhenDone != null) runWhenDone.run();
    }
    /**
     * With the monitor, the attempt runs asynchronously, so true is returned at once and the
     * dialog closes; on failure the after step reopens it.
     */
    private boolean login(String user, String password) {
        if (useLoginMonitor) {
            monitoredLogin(user, password);
            return true;
        }
        else return implicitLogin(user, password);
    }
    /**
     * Tries to log into the server using monitored wait.
     */
    private void monitoredLogin(final String login, final String password) {
        // One-element arrays let the anonymous runnables write results back, as captured locals
        // must be final.
        final ProcessMonitor[] monitor = new ProcessMonitor[]{ null };
        final boolean[] successful = new boolean[]{ false };
        final Exception[] exception = new Exception[]{ null };

        final Client psc = createConnection(login, password);

        Runnable startLogin = new Runnable() {
            public void run() {
                // A RuntimeException with a message is rethrown from the monitored task; one
                // without a message is dropped silently, so the attempt fails with no error shown.
                try {
                    initializeSession(psc);
                    successful[0] = true;
                }
                // runtime exceptions without a message are not shown
                catch (RuntimeException e) {
                    String message = e.getMessage();
                    if (!JavaUtils.isEmpty(message)) throw e;
                }
                catch (Exception e) {
                    exception[0] = e;
                }
            }
        };
        // Runs when monitoring ends: keeps the connection on success, otherwise shuts it down and
        // reports only checked failures.
        Runnable after = new Runnable() {
            public void run() {
                if (successful[0])
                    connection = psc;
                else {
                    psc.shutdown();
                    if (exception[0] != null)
                        showErrorMessage(exception[0]);
                }
                loginAttemptFinished();
                // show the login dialog when failed
                if (!successful[0] && openLoginDialog)
                    showLoginDialog();
                else if (successful[0])
                    done();
            }
        };
        // The monitor is created after the login dialog exists, so the wait dialog can use it as
        // parent.
        monitor[0] = createLoginMonitor(startLogin);
        monitor[0].runWhenMonitoringDone(after);
        monitor[0].start(); // monitor contains the description and title
        // Called after start, so with a fast task loginAttemptFinished may run before
        // loginAttemptStarted.
        loginAttemptStarted();
    }
    /**
     * Tries to log into the server without monitored wait.
     */
    private boolean implicitLogin(String login, String password) {
        // Runs on the caller's thread; finally guarantees loginAttemptFinished on every path,
        // including a rethrown exception.
        loginAttemptStarted();
        Client connection = createConnection(login, password);
        try {
            initializeSession(connection);
            this.connection = connection;
            return true;
        }
        // runtime exceptions without a message are not shown
        catch (RuntimeException e) {
            // The connection is shut down; a RuntimeException with a message then propagates to
            // the caller.
            String message = e.getMessage();
            connection.shutdown();
            if (!JavaUtils.isEmpty(message)) throw e;
            return false;
        }
        catch (Exception e) {
            connection.shutdown();
            showErrorMessage(e);
            return false;
        }
        finally { loginAttemptFinished(); }
    }

    public LoginDialog getLoginDialog() {
        // Built once; the title and icon set after the first call have no effect.
        if (_loginDialog == null) {
            LoginDialog dialog = createLoginDialog();
            dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
            dialog.setDelegate(
                    new LoginDialog.Delegate() {
                        public boolean login(LoginDialog dialog, String user, String password) {
                            boolean ok = LoginProcess.this.login(user, password);
                            if (ok && !useLoginMonitor) done();
                            return ok;
                        }
                        // Cancelling disposes the dialog and runs runWhenDone; a successful
                        // non-monitored login calls done above.
                        public void cancel(LoginDialog dialog) {
                            dialog.dispose();
                            done();
                        }
                    }
            );
            _loginDialog = dialog;
        }
        return _loginDialog;
    }
    protected LoginDialog createLoginDialog() {
        return new LoginDialog(owner, loginDialogTitle, loginDialogIcon);
    }

    // GUI objects' parameters setters and getters
    public void setLoginDialogTitle(String title) { loginDialogTitle = title; }
    public String getLoginDialogTitle() { return loginDialogTitle; }
    public void setLoginDialogIcon(Image icon) { loginDialogIcon = icon; }

    // implementing and overriding methods -----------------------------------------------
    /**
     * Invoked when a login attempt starts.
     */
    protected void loginAttemptStarted() {}

    /**
     * Invoked when a login attempt has finished, successfully or not.
     */
    protected void loginAttemptFinished() {}

    /**
     * Creates the connection used for the login attempt.
     */
    protected abstract Client
        createConnection(String user, String password);
    /**
     * Initializes user session on the given connection. If an exception is
     * thrown, the connection is shut down.
     */
    protected abstract void
        initializeSession(Client connection) throws OmeaException;
    /**
     * Displays an error message after a failed login attempt.
     * By default the message gets obtained from the exception parameter.
     */
    protected void showErrorMessage(Exception exception) {
        // Uses the login dialog as parent, which is null if it was never created.
        MessageDialogStyle.getGlobalInstance().showErrorMessage(
                _loginDialog, exception.getMessage());
    }
    /**
     * Method that returns ProcessMonitor for login monitored wait.
     */
    protected ProcessMonitor createLoginMonitor(Runnable runnable) {
        // The first argument 1000 is passed to ProcessMonitor as-is.
        ProcessMonitor monitor = new ProcessMonitor(1000, runnable);
        monitor.setWaitDialogTitle(bundle.getString("loginWaitDialog.title"));
        monitor.setWaitDialogText(bundle.getString("loginWaitDialog.text"));
        if (_loginDialog != null)
            monitor.setWaitDialogParent(_loginDialog.getContentPane());
        return monitor;
    }

    public Client getConnection() { return connection; }
}
