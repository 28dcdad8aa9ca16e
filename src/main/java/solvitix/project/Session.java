/*
 * Keeps one designer client session with a Palio server: the network connection, the logged-in
 * user, three data environments, class and module registries, and notification consumers for
 * background results. startLogon runs a login dialog. Its DesignerClient loads the user and checks
 * versions in initialize, and openSession then runs on the Swing thread to connect the
 * environments, attach the consumers and fire session-opened. closeSession reverses this, and
 * refreshData reconnects the environments while a connection exists. Most other public methods
 * send one query or message to a named server service, turn a Throwable reply into an
 * OmeaException and cast the reply to the expected type.
 */
package solvitix.project;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import solvitix.Globals;
import solvitix.Version;
import solvitix.main.MainFrame;
import solvitix.prefs.TimeoutsManager;
import solvitix.types.palio.PalioEnvironment;
import solvitix.types.palio.extra.VersionControlSupport;
import solvitix.types.versioner.VersionerEnvironment;
import solvitix.util.DesignerLogger;
import solvitix.util.Language;

import palio.application.log.CommonsLogger;
import palio.application.log.Reports;
import palio.application.session.CommonSession;
import palio.application.session.DefaultSessionSource;
import palio.application.session.LoginDialog;
import palio.application.session.LoginProcess;
import palio.application.session.SessionSource;
import palio.compiler.dependencies.GraphReference;
import palio.connectors.SQLQueryResult;
import palio.services.ServiceCenter;
import palio.services.users.AdminUser;
import palio.services.users.DesignerUser;
import palio.services.users.PalioUser;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.palio.MixedPalioClassRegistry;
import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassRegistry;
import pl.com.obtalor.jpalio.lang.classes.palio.RemotePalioClassInternalData;
import pl.com.obtalor.jpalio.lang.classes.palio.RemotePalioClassRegistry;
import pl.com.obtalor.jpalio.lang.modules.palio.SerializablePalioModuleInfo;
import pl.com.obtalor.jpalio.model.palio.PalioModuleRegistryInterface;
import pl.com.obtalor.jpalio.portal.schema.DatabaseSchemaFile;
import pl.com.obtalor.jpalio.portal.versionControl.VersionControlState;
import pl.com.obtalor.jpalio.util.VersionUtils;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaErrors;
import torn.omea.framework.errors.OmeaException;
import torn.omea.net.Call;
import torn.omea.net.CallCases;
import torn.omea.net.CallParts;
import torn.omea.net.Client;
import torn.omea.net.DefaultClient;
import torn.omea.net.GenericClient;
import torn.omea.net.NotificationConsumer;
import torn.util.ResourceManager;
import torn.util.process.ProcessMonitor;

public class Session extends CommonSession {

    /**
     * Maps a service name to its consumer, so that consumers registered before any connection
     * exists are attached when openSession runs. Every access except the loops in refreshData
     * locks on this map itself.
     */
    private final Map<String, NotificationConsumer> consumers = new HashMap<String, NotificationConsumer>(7);

    private final PalioEnvironment palioEnvironment = new PalioEnvironment("palio.designer-sql", this);

    /**
     * The two versioner environments are built the same way and differ only in their service name
     * and the boolean flag.
     */
    private final VersionerEnvironment versionerEnvironment = new VersionerEnvironment("palio.versioner-sql", this,
            false);

    private final VersionerEnvironment versionerSourceEnvironment = new VersionerEnvironment(
            "palio.versioner-source-sql", this, true);

    private final VersionControlSupport versionControlSupport = new VersionControlSupport(this);

    /**
     * A second registration for the same service replaces the first in the map. With a live
     * connection the consumer is attached at once; otherwise openSession attaches it later from
     * the map.
     */
    public void registerConsumer(String service, NotificationConsumer consumer) {
        synchronized (consumers) {
            consumers.put(service, consumer);
        }
        if (connection != null) {
            connection.setReaderForService(service, consumer);
        }
    }
    
    /**
     * Receives background execution results. Each message must be an Object[] holding the Long
     * object id at index 0 and the String response at index 1; any other shape fails with a
     * ClassCastException. The same entry goes to both the designer log and the application log.
     */
    private final NotificationConsumer executionResults = new NotificationConsumer() {
        
        @Override
        public void subscriptionStarted() {
        }
        
        @Override
        public void subscriptionStopped() {
        }
        
        @Override
        public void consumeNotification(Object message) {
            Long objectId = (Long) ((Object[]) message)[0];
            String response = (String) ((Object[]) message)[1];
            DesignerLogger.getLogger("solvitix.services.executor").log(Level.INFO, Language.getText("objects.executor.successful-background", objectId.toString()), 
                        Reports.createStaticReport(response));
            CommonsLogger.getLogger("palio.application").log(Level.INFO, Language.getText("objects.executor.successful-background", objectId.toString()), 
                        Reports.createStaticReport(response));
        }
    };

    /**
     * A Throwable payload is logged as SEVERE with the throwable attached. Any other payload
     * counts as success and is logged at INFO without its content.
     */
    private final NotificationConsumer versionerResults = new NotificationConsumer() {
        
        @Override
        public void subscriptionStarted() {
        }
        
        @Override
        public void subscriptionStopped() {
        }
        
        @Override
        public void consumeNotification(Object message) {
            if (message instanceof Throwable) {
                DesignerLogger.getLogger("solvitix.services.versioner").log(Level.SEVERE, Language.getText("versions.cannot-create-file"), (Throwable) message);
            } else {
                DesignerLogger.getLogger("solvitix.services.versioner").log(Level.INFO, Language.getText("versions.file-created")); 
            }
        }
    };

    /**
     * Follows the same rule as versionerResults: a Throwable is logged as a failure, and anything
     * else is logged as completion.
     */
    private final NotificationConsumer portalFileResults = new NotificationConsumer() {
        
        @Override
        public void subscriptionStarted() {
        }
        
        @Override
        public void subscriptionStopped() {
        }
        
        @Override
        public void consumeNotification(Object message) {
            if (message instanceof Throwable) {
                DesignerLogger.getLogger("solvitix.portal-files").log(Level.SEVERE, Language.getText("portal-files.execute-failed"), (Throwable) message);
            } else {
                DesignerLogger.getLogger("solvitix.portal-files").log(Level.INFO, Language.getText("portal-files.execute-completed")); 
            }
        }
    };
    
    /**
     * Built once in the constructor over the remote registry, so class lookups need an open
     * connection.
     */
    private final PalioClassRegistry<? extends PalioClassInfo> classRegistry;

    private final PalioModuleRegistryInterface moduleRegistry;

    public PalioEnvironment palio() {
        return palioEnvironment;
    }

    public VersionerEnvironment versioner() {
        return versionerEnvironment;
    }

    public VersionerEnvironment versionerSource() {
        return versionerSourceEnvironment;
    }

    public VersionControlSupport getVersionControl() {
        return versionControlSupport;
    }
    
    public PalioClassRegistry<? extends PalioClassInfo> getClassRegistry() {
        return classRegistry;
    }

    public PalioModuleRegistryInterface getModuleRegistry() {
        return moduleRegistry;
    }

    /**
     * The anonymous remote registry fetches class data through getClassInternalData on the current
     * connection and wraps OmeaException in ModelClassRegistryException. Before login,
     * getConnection throws, so lookups fail that way. The class registry and the module registry
     * share this one remote registry. At this point connection is still null, so the three
     * consumers only enter the map.
     */
    public Session(SessionSource source) {
        super(source);
        final RemotePalioClassRegistry remoteRegistry = new RemotePalioClassRegistry() {
            protected RemotePalioClassInternalData readClassInternalData(String className)
                                    throws ModelClassRegistryException {
                try {
                    return Session.this.getClassInternalData(className);
                } catch (OmeaException e) {
                    throw new ModelClassRegistryException(e);
                }
            }
        };
        this.classRegistry = new MixedPalioClassRegistry(null, remoteRegistry);
        this.moduleRegistry = new PalioModuleRegistry(this, remoteRegistry);
        
        registerConsumer("palio.executor", executionResults);
        registerConsumer("palio.versioner-files", versionerResults);
        registerConsumer("palio.portal-files", portalFileResults);
    }

    /**
     * Throws the not-connected error instead of returning null, so every service wrapper below
     * fails fast with an OmeaException before login or after closeSession.
     */
    public synchronized DesignerClient getConnection() throws OmeaException {
        if (connection == null) {
            throw OmeaErrors.contextNotConnected();
        }
        return connection;
    }

    /**
     * Set by openSession and cleared by closeSession; the delegate callbacks of this object report
     * its subscription state.
     */
    private DesignerClient connection;

    private PalioUser user;

    /**
     * Written only on the Swing thread by the delegate callbacks: cleared when a subscription
     * starts and set to the exception when it fails.
     */
    private Exception connectionError;

    /**
     * Holds the PALIO entry of the server's VERSIONS reply. It is assigned only after every
     * version check in initialize has passed, and is null if the server omitted that entry.
     */
    private String serverVersion;

    /**
     * @return Exception jesli nastapil blad polaczenia, null w p.w.
     */
    public Exception getConnectionError() {
        return connectionError;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public PalioUser getUser() {
        return user;
    }

    public Set<String> getRoles() {
        // Returns an empty set for an admin user and for no user at all.
        return user instanceof DesignerUser ? ((DesignerUser) user).getRoles() : Collections.emptySet();
    }

    public boolean isAdminUser() {
        return user instanceof AdminUser;
    }

    public String getUserName() {
        // Any user that is not a DesignerUser, including none, gets the localized admin label.
        return user instanceof DesignerUser ? ((DesignerUser) user).getName() : Language.getText("sessions.admin-user");
    }

    public String getLogin() {
        return user != null ? user.getLogin() : "";
    }

    /**
     * Otwiera sesje z wykorzystaniem podanego polaczenia.
     */
    private void openSession(DesignerClient connection) {
        // The connection is assigned before the environments connect, so getConnection already
        // works for them. An admin user gets only the Palio environment; every other user also
        // gets both versioner environments.
        this.connection = connection;
        if (isAdminUser()) {
            palioEnvironment.connect(connection);
        } else {
            palioEnvironment.connect(connection);
            versionerEnvironment.connect(connection);
            versionerSourceEnvironment.connect(connection);
        }
        // polaczenie zaistnialo, dodaj jeszcze jawne subscrypcje ponizej
        synchronized (consumers) {
            for (Map.Entry<String, NotificationConsumer> entry : consumers.entrySet()) {
                connection.setReaderForService(entry.getKey(), entry.getValue());
            }
        }
        fireSessionOpened();
    }

    /**
     * All three environments are disconnected whatever the user type. Clearing the connection
     * makes isConnected false and getConnection throw. The session-closed event fires even when no
     * connection existed.
     */
    public void closeSession() {
        palioEnvironment.disconnect();
        versionerEnvironment.disconnect();
        versionerSourceEnvironment.disconnect();
        if (connection != null) {
            connection.shutdown();
            connection = null;
        }
        fireSessionClosed();
    }

    public boolean isConnected() {
        // A connection object can exist while not operating, and that counts as disconnected.
        return connection != null && connection.isOperating();
    }

    /**
     * Does nothing without a connection. Environments are reconnected in disconnect-then-connect
     * pairs under the same admin rule as openSession.
     */
    public void refreshData() {
        if (connection == null) {
            return;
        }
        palioEnvironment.disconnect();
        palioEnvironment.connect(connection);
        if (!isAdminUser()) {
            versionerEnvironment.disconnect();
            versionerEnvironment.connect(connection);
            versionerSourceEnvironment.disconnect();
            versionerSourceEnvironment.connect(connection);
        }
        // Every consumer is stopped before any is restarted. The three built-in consumers have
        // empty callbacks, so only consumers registered from outside react. Service readers are
        // not reattached here.
        for (NotificationConsumer notifier : consumers.values()) {
            notifier.subscriptionStopped();
        }
        for (NotificationConsumer notifier : consumers.values()) {
            notifier.subscriptionStarted();
        }
    }

    /**
     * Keyed by session, this map holds at most one open login dialog per session.
     * createLoginDialog adds the entry and the dialog's window-closed listener removes it.
     */
    private static final HashMap<CommonSession, LoginDialog> existingLoginDialogs = new HashMap<CommonSession, LoginDialog>();

    /**
     * Operation codes sent as the first element of palio.lang requests.
     */
    private static final String QUERY_ALL_FROM_CATEGORY = "QC";

    private static final String QUERY_SEARCH_FILTERED = "QF";

    private static final String NEW_LANGUAGE = "NL";

    private static final String DELETE_TRANSLATION = "DT";

    /**
     * Returns at once when already connected. If a login dialog for this session is still open, it
     * is shown again instead of starting a second login process.
     */
    public void startLogon(Window owner) {
        if (isConnected()) {
            return;
        }
        LoginDialog existingDialog = existingLoginDialogs.get(this);
        if (existingDialog != null) {
            existingDialog.setVisible(true);
            return;
        }

        // The defaults are captured now because createConnection replaces source with one carrying
        // the typed credentials.
        final String defaultLogin = source.getDefaultLogin();
        final String defaultPassword = source.getDefaultPassword();

        LoginProcess loginProcess = new LoginProcess(owner, true, true, null) {

            private ProcessMonitor processMonitor;

            // Login errors are logged under the session logger, with the key as the message,
            // instead of being shown here.
            protected void showErrorMessage(Exception ex) {
                DesignerLogger.getLogger("solvitix.session").log(Level.SEVERE, "cannot-start-session", ex);
            }

            // The cast holds because createConnection only ever returns a DesignerClient. An
            // exception from initialize propagates and ends the attempt.
            protected void initializeSession(Client session) throws OmeaException {
                ((DesignerClient) session).initialize();
            }

            protected void loginAttemptFinished() {
                // Unqualified inside the login process, this resolves to the process's own
                // connection, since the method cannot throw the checked exception of
                // Session.getConnection. Null means the attempt left no connection. The session is
                // opened later on the Swing event thread.
                final Client connection = getConnection();
                if (connection == null) {
                    return;
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        openSession((DesignerClient) connection);
                    }
                });
            }

            // Replaces the session's source with the entered login and password, keeping the
            // previous host, port and instance. The order matters: DesignerClient reads host and
            // port from source in its constructor, and the authorization callback later sends the
            // credentials stored in source. The replacement happens before the login succeeds or
            // fails.
            protected Client createConnection(String login, String password) {
                source = new DefaultSessionSource(login, password, source.getHost(), source.getPort(), source
                        .getInstance());
                return new DesignerClient();
            }

            // The monitor is kept in a field. Only when the application.mode parameter is
            // "multiple-sites" does the wait dialog get this session's main frame as its parent.
            protected ProcessMonitor createLoginMonitor(Runnable process) {
                processMonitor = super.createLoginMonitor(process);
                String applicationMode = Globals.getStringParameter("application.mode");
                if ("multiple-sites".equals(applicationMode)) {
                    processMonitor.setWaitDialogParent(MainFrame.getFrame(Session.this));
                }
                return processMonitor;
            }

            protected LoginDialog createLoginDialog() {
                // The icon is set before the superclass builds the dialog, so the dialog is
                // created with it.
                setLoginDialogIcon(ResourceManager.getIcon("icon/designer.png").getImage());
                LoginDialog dialog = super.createLoginDialog();
                // Registering the dialog here lets startLogon find it; the listener removes it
                // once the window is closed.
                existingLoginDialogs.put(Session.this, dialog);
                dialog.addWindowListener(new WindowAdapter() {
                    public void windowClosed(WindowEvent e) {
                        existingLoginDialogs.remove(Session.this);
                    }
                });
                dialog.setLogin(defaultLogin);
                dialog.setPassword(defaultPassword);
                return dialog;
            }
        };
        // The title uses the source's name, and source is still the original one at this point.
        loginProcess.setLoginDialogIcon(ResourceManager.getIcon("icon/designer.png").getImage());
        loginProcess.setLoginDialogTitle(loginProcess.getLoginDialogTitle() + " : " + source.getName());
        loginProcess.start();
    }

    /**
     * An admin user gets the admin argument back no matter which roles are passed; for example,
     * hasRoles(false, "x") is false for an admin. A designer user needs any one of the roles, and
     * no user gets false.
     */
    public boolean hasRoles(boolean admin, String... roles) {
        if (user instanceof AdminUser) {
            return admin;
        }
        if (user instanceof DesignerUser) {
            return ((DesignerUser) user).hasAnyRole(roles);
        } else {
            return false;
        }
    }

    /**
     * Takes host and port from the enclosing session's source at construction time. The delegate
     * posts its state changes to the Swing event thread, so connectionError and the connection
     * events are only touched there.
     */
    class DesignerClient extends DefaultClient {
        DesignerClient() {
            super(source.getHost(), source.getPort(), 2, new GenericClient.Delegate() {
                public void subscriptionStarted() {
                    final Session session = Session.this;

                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // A successful subscription clears any earlier error before listeners
                            // hear of the connection.
                            session.connectionError = null;
                            session.fireConnectionEstablished();
                        }
                    });
                }

                public void subscriptionFailed(final OmeaException ex) {
                    // The failure is logged at FINE, then stored and passed to listeners on the
                    // event thread.
                    DesignerLogger.getLogger("solvitix.session").log(Level.FINE, "subscription-failed", ex);
                    final Session session = Session.this;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            session.connectionError = ex;
                            session.fireConnectionLost(ex);
                        }
                    });
                }

                public void authorization(Call call) throws OmeaException {
                    // Sends instance, login and password from the current source, which are the
                    // credentials createConnection has just set.
                    call.say(new Object[]{source.getInstance(), source.getDefaultLogin(), source.getDefaultPassword()});
                }
            }, TimeoutsManager.getInstance());
        }

        /**
         * Called by the login process before openSession. The user is fetched on each login, so
         * a session logged on again as another account takes that account. A version mismatch
         * throws, which aborts the login.
         */
        private void initialize() throws OmeaException {
            // The user is assigned before any version check runs.
            user = (PalioUser) CallCases.getAuthorizedUser(this).call();
            /*
             * Weryfikacja wersji klienta i wersji serwera
             */
            Object result = CallCases.query(this, "palio.instance", "VERSIONS").call();
            if (result instanceof Throwable) {
                throw new OmeaException((Throwable) result);
            }
            @SuppressWarnings("unchecked") Map<String, String> versions = (Map<String, String>) result;
            String requiredPalio = Version.getRequiredPalioVersion();
            String currentPalio = versions.get("PALIO");
            // The check is skipped when the server has no PALIO entry. A positive comparison of
            // the client's required Palio version against the server's aborts the login.
            if (currentPalio != null && VersionUtils.compareVersions(requiredPalio, currentPalio) > 0) {
                throw new OmeaException(Language.getText("designer-versions.tooNewClient", currentPalio, requiredPalio));
            }
            String requiredDesigner = versions.get("REQUIRED_DESIGNER");
            String currentDesigner = Version.getBuildNumber();
            // The check is skipped when the server states no required designer build. A positive
            // comparison against this client's build number aborts the login.
            if (requiredDesigner != null && VersionUtils.compareVersions(requiredDesigner, currentDesigner) > 0) {
                throw new OmeaException(Language.getText("designer-versions.tooOldClient", currentDesigner,
                        requiredDesigner));
            }
            String requiredDatabase = versions.get("REQUIRED_DATABASE");
            String currentDatabase = versions.get("DATABASE");
            // The database check only writes a warning; the login continues.
            if (requiredDatabase != null && VersionUtils.compareVersions(requiredDatabase, currentDatabase) > 0) {
                CommonsLogger.getLogger("palio.application").log(Level.WARNING,
                        Language.getText("designer-versions.tooOldDatabase", currentDatabase, requiredDatabase));
            }
            serverVersion = currentPalio;
        }
    }

    public List<String> getAllModules() throws OmeaException {
        // A null payload asks for the list of module names; a module name as payload asks for that
        // module's functions, as getFunctions does.
        return (List) CallCases.query(getConnection(), "palio.modules", null).call();
    }

    public SerializablePalioModuleInfo getFunctions(String module) throws OmeaException {
        return (SerializablePalioModuleInfo) CallCases.query(getConnection(), "palio.modules", module).call();
    }

    public RemotePalioClassInternalData getClassInternalData(String className) throws OmeaException {
        // Used by the remote class registry built in the constructor, so every remote class lookup
        // goes through this call.
        Object result = CallCases.query(getConnection(), "palio.classes", className).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        return (RemotePalioClassInternalData) result;
    }

    /**
     * Czyta status kompilacji wszystkich skryptow na serwerze.
     */
    public String[] getAllObjectsCompilationLog() throws OmeaException {
        // A null payload asks for the compilation state of every script on the server;
        // getCompilationLog sends a type, code and body triple to the same service instead.
        Object result = CallCases.query(getConnection(), "palio.compiler", null).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        return (String[]) result;
    }

    /**
     * Wykonuje usluge kompilacji dla podanego typu, kodu i tresci obiektu.
     */
    public String[] getCompilationLog(Long typeID, String code, String body) throws OmeaException {
        Object result = CallCases.query(getConnection(), "palio.compiler", new Object[]{typeID, code, body}).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        return (String[]) result;
    }

    public String getExecutionResult(Long objectId) throws OmeaException {
        Object result = CallCases.query(getConnection(), "palio.executor", objectId).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        // The response is split on any run of carriage returns or line feeds, and lines that are
        // empty or whitespace only are dropped. The rest are rejoined with the platform line
        // separator, including one after the last line. Example: "a\r\n\r\nb\n  \n" becomes "a",
        // separator, "b", separator. An empty response yields "".
        String[] splited = ((String) result).split("[\r\n]+|[\r]+|[\n]+");
        final StringBuilder toRet = new StringBuilder(512);
        for (String string : splited) {
            if (string.trim().isEmpty()) continue;
            toRet.append(string).append(System.getProperty("line.separator"));
        }
        return toRet.toString();
    }

    public void startExecution(Long objectId) throws OmeaException {
        // A message gets no reply here; the result arrives later through the executionResults
        // consumer registered for palio.executor.
        DesignerLogger.getLogger("solvitix.services.executor").log(Level.INFO, Language.getText("objects.executor.background-execution-started", objectId.toString()));
        CallCases.message(getConnection(), "palio.executor", new Object[]{objectId}).call();
    }

    public void startVersionFileCreation(Long version, Long diffVersion, String name) throws OmeaException {
        // The versioner-file methods share the palio.versioner-files service and tell operations
        // apart by the first array element. Their outcome arrives through versionerResults.
        CallCases.message(getConnection(), "palio.versioner-files", new Object[]{"palio.versioner-files.create",
                version, diffVersion}).call();
    }

    public void dropVersionFile(Long versionFile) throws OmeaException {
        CallCases.message(getConnection(), "palio.versioner-files", new Object[]{"palio.versioner-files.drop",
                versionFile}).call();
    }

    public void executeVersionFile(Long versionFile, String[] options) throws OmeaException {
        CallCases.message(getConnection(), "palio.versioner-files", new Object[]{"palio.versioner-files.execute",
                versionFile, options}).call();
    }

    public void executeSourceVersionFile(Long versionFile, String[] options) throws OmeaException {
        CallCases.message(getConnection(), "palio.versioner-files", new Object[]{
                        "palio.versioner-files.source-execute",
                        versionFile, options}).call();
    }

    /**
     * Tworzy nowego uzytkownika designera.
     *
     * @return id uzytkownika
     */
    public Long createDesignerUser(String login, String firstName, String lastName, String password, String description)
            throws OmeaException {
        // The reply is the new user's id.
        Object result = CallCases.query(getConnection(), "palio.admin-users", new Object[]{
                        "palio.admin-users.create", login, firstName, lastName, password, description}).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        return (Long) result;
    }

    /**
     * Zmienia haslo podanemu uzytkownikowi.
     */
    public void changeUserPassword(String login, String oldPassword, String newPassword) throws OmeaException {
        // The user object carries only the login and the source's instance; its other fields are
        // null.
        Object result = CallCases.query(
                getConnection(),
                "palio.commons",
                new Object[]{ServiceCenter.COMMONS_PASSWD,
                        new DesignerUser(null, login, source.getInstance(), null, null), oldPassword,
                        newPassword}).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        // This check runs only when assertions are enabled in the JVM; otherwise any non-Throwable
        // reply is accepted.
        assert CallParts.CONFIRMATION.equals(result);
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> getConnectors() throws OmeaException {
        // The payload is the service name itself.
        Object result = CallCases.query(getConnection(), "palio.connectors", "palio.connectors").call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        return (Map<String, String>) result;
    }

    public SQLQueryResult executeSQLQuery(String connector, String query, long start, int count) throws OmeaException {
        // The start and count paging values are boxed into the request array with the connector
        // and query.
        Object result = CallCases.query(getConnection(), "palio.connectors",
                new Object[]{connector, query, start, count}).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        return (SQLQueryResult) result;
    }

    public void setDefaultPageId(Long defaultPageId) throws OmeaException {
        // Sent as a message, so nothing is returned; getDefaultPageId reads the value back through
        // a query to the same service.
        CallCases.message(getConnection(), "palio.instance", new Object[]{"SET_DEFAULT_PAGE", defaultPageId}).call();
    }

    public Object[] langSearchByValue(boolean definitions, String lang, String text, boolean ignoreCase) throws OmeaException {
        Object result = CallCases.query(getConnection(), "palio.lang", new Object[]{
                        "Q", definitions, lang, text, ignoreCase}).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        return (Object[]) result;
    }

    @SuppressWarnings("unchecked")
    public void versionControlMarkObjectsAsEdited(Set<Long> ids) throws OmeaException {
        // The id set itself is the payload, while versionControlGetEditionStatus sends the string
        // GET to the same service.
        Object result = CallCases.query(getConnection(), "palio.version-control", ids).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        assert CallParts.CONFIRMATION.equals(result);
    }

    public VersionControlState versionControlGetEditionStatus() throws OmeaException {
        Object result = CallCases.query(getConnection(), "palio.version-control", "GET").call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        return (VersionControlState) result;
    }

    public Object[] langGetAllFromCategory(boolean definitions, String lang, String category) throws OmeaException {
        Object result = CallCases.query(getConnection(), "palio.lang", new Object[]{
                        QUERY_ALL_FROM_CATEGORY, definitions, lang, category}).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        return (Object[]) result;
    }

    public Long langAddLanguage(String name) throws OmeaException {
        Object result = CallCases.query(getConnection(), "palio.lang", new Object[]{NEW_LANGUAGE, name}).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        return (Long) result;
    }

    public Long langDeleteTranslation(String key, String category) throws OmeaException {
        Object result = CallCases.query(getConnection(), "palio.lang", new Object[]{DELETE_TRANSLATION, key, category}).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        return (Long) result;
    }

    /**
     * @param key          expected key
     * @param translations filter translations map
     * @return filtered list of translations
     * @throws OmeaException on failure
     */
    public List<Object[]> langGetFilteredTranslation(String key, Map<String, String> translations) throws OmeaException {
        // The request holds the operation code, the key, then each translation entry as a key and
        // value pair, giving 2n+2 elements. Example: two entries give [QF, key, k1, v1, k2, v2].
        // Pair order follows the map's iteration order, and an empty map sends only the first two
        // elements.
        Object[] parameters = new Object[translations.size() * 2 + 2];
        parameters[0] = QUERY_SEARCH_FILTERED;
        parameters[1] = key;
        int i = 2;
        for (Map.Entry<String, String> translationEntry : translations.entrySet()) {
            parameters[i++] = translationEntry.getKey();
            parameters[i++] = translationEntry.getValue();
        }
        Object result = CallCases.query(getConnection(), "palio.lang", parameters).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        return (List<Object[]>) result;
    }

    public Map<String, String> langReadTranslations(String category, String name) throws OmeaException {
        Object result = CallCases.query(getConnection(), "palio.lang", new Object[]{"R", category, name}).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        return (Map<String, String>) result;
    }

    public void langWriteTranslations(String category, String name, Map<String, String> translations) throws OmeaException {
        // The whole translations map for the category and name goes in one request; only a
        // confirmation is expected back.
        Object result = CallCases.query(getConnection(), "palio.lang", new Object[]{
                "W", category, name, translations}).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        assert CallParts.CONFIRMATION.equals(result);
    }

    public Long getDefaultPageId() throws OmeaException {
        Object result = CallCases.query(getConnection(), "palio.instance", "GET_DEFAULT_PAGE").call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        return (Long) result;
    }

    @SuppressWarnings("unchecked")
    public Collection<DatabaseSchemaFile> schemaGet() throws OmeaException {
        // Unlike most services here, palio.schema takes a String array as its payload.
        Object result = CallCases.query(getConnection(), "palio.schema", new String[]{"GET"}).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        return (Collection<DatabaseSchemaFile>) result;
    }

    public DatabaseSchemaFile schemaPut(String code, String version, String content) throws OmeaException {
        // The reply is an Object[] with the stored Long id at index 0 and a Date at index 1. The
        // returned file combines these two with the code, version and content that were sent.
        Object result = CallCases.query(getConnection(), "palio.schema",
                new String[]{"PUT", code, version, content}).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        return new DatabaseSchemaFile(
                (Long) ((Object[]) result)[0],
                code,
                version,
                content,
                (Date) ((Object[]) result)[1]);
    }

    /**
     * Generuje skrypt aktualizacyjny bazy danych.
     *
     * @param schemaFrom - schemat zrodlowy
     * @param schemaTo - schemat docelowy
     * @param connector - nazwa connectora
     *
     * @return wygenerowany skrypt
     *
     * @throws OmeaException
     */
    public String schemaGenerateConnector(String schemaFrom, String schemaTo, String connector) throws OmeaException {
        // The CONNECTOR marker tells the server that the last element names a connector, whereas
        // schemaGenerateCustom sends CUSTOM and a database name.
        Object result = CallCases.query(getConnection(), "palio.schema", 
            new String[] {"GENERATE", schemaFrom, schemaTo, "CONNECTOR", connector}).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        return (String)result;
    }

    /**
     * Uruchamia skrypt na podanym connectorze.
     */
    public void schemaExecute(String script, String connector) throws OmeaException {
        // The script is sent as text and executed on the named connector; only a confirmation is
        // expected.
        Object result = CallCases.query(getConnection(), "palio.schema", 
            new String[] { "EXECUTE", script, connector }).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        assert CallParts.CONFIRMATION.equals(result);
    }

    /**
     * Generuje skrypt aktualizacyjny bazy danych.
     *
     * @param schemaFrom - schemat zrodlowy
     * @param schemaTo - schemat docelowy
     * @param database - nazwa bazy danych
     * @param additional - dodatkowe parametry dolaczane do zapytania
     * @return wygenerowany skrypt
     * 
     * @throws OmeaException
     */
    public String schemaGenerateCustom(String schemaFrom, String schemaTo, String database, String... additional) throws OmeaException {
        String[] params;
        // A null or empty varargs array sends the five fixed elements. Otherwise the extra values
        // are copied after them; for example, two extras give seven elements.
        if (additional == null || additional.length == 0) {
            params = new String[] { "GENERATE", schemaFrom, schemaTo, "CUSTOM", database };
        } else {
            params = new String[5 + additional.length];
            params[0] = "GENERATE";
            params[1] = schemaFrom;
            params[2] = schemaTo;
            params[3] = "CUSTOM";
            params[4] = database;
            System.arraycopy(additional, 0, params, 5, additional.length);
        }
        Object result = CallCases.query(getConnection(), "palio.schema", params).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        return (String) result;
    }

    @SuppressWarnings("unchecked")
    public Collection<Object[]> versioningGetHistory(OmeaObjectId objectId) throws OmeaException {
        // The versioning methods share one service and pick the operation through the first array
        // element.
        Object result = CallCases.query(getConnection(), "palio.versioning", new Object[]{"GET_HISTORY", objectId}).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        return (Collection<Object[]>) result;

    }

    @SuppressWarnings("unchecked")
    public Collection<Object[]> versioningListDirties(boolean allUsers) throws OmeaException {
        // The boolean chooses whether entries of all users are listed.
        Object result = CallCases.query(getConnection(), "palio.versioning", new Object[]{"LIST_DIRTIES", allUsers}).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        return (Collection<Object[]>) result;
    }

    @SuppressWarnings("unchecked")
    public void versioningCreateRevision(String comment, Collection<OmeaObjectId> objects) throws OmeaException {
        // The comment and the object collection travel together in one request.
        Object result = CallCases.query(getConnection(), "palio.versioning", new Object[]{"CREATE_REVISION", comment, objects}).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        assert CallParts.CONFIRMATION.equals(result);
    }

    public Object[] versioningGetArchiveState(OmeaObjectId objectId, Date historyTime) throws OmeaException {
        // The object id and the history time select which archived state the server returns.
        Object result = CallCases.query(getConnection(), "palio.versioning", new Object[]{"GET_ARCHIVE_STATE", objectId, historyTime}).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        return (Object[]) result;
    }
    
    // Analiza zaleznosci
    
    /**
     * Zwraca zaleznosci elementu wyznaczone na podstawie kodu.
     * 
     * @param elementId oid obiektu, dla ktorego sprawdzane sa zaleznosci
     * 
     * @return zbior oid obiektow, od ktorych element zalezy
     * 
     * @throws OmeaException
     */
    public Set<OmeaObjectId> analysisGetDependenciesByCode(OmeaObjectId elementId) throws OmeaException {
        // The analysis methods send an operation name followed by the element id.
        Object result = CallCases.query(getConnection(), "palio.analysis",
                new Object[] {"GET_DEPENDENCIES_BY_CODE", elementId}).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        return (Set<OmeaObjectId>) result;
    }

    /**
     * Zwraca zaleznosci elementu wyznaczone na podstawie identyfikatorow.
     * 
     * @param elementId oid obiektu, dla ktorego sprawdzane sa zaleznosci
     * 
     * @return zbior oid obiektow, od ktorych element zalezy
     * 
     * @throws OmeaException
     */
    public Set<OmeaObjectId> analysisGetDependenciesById(OmeaObjectId elementId) throws OmeaException {
        Object result = CallCases.query(getConnection(), "palio.analysis",
                new Object[] {"GET_DEPENDENCIES_BY_ID", elementId}).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        return (Set<OmeaObjectId>) result;
    }

    /**
     * Zwraca wszystkie zaleznosci elementu.
     * 
     * @param elementId oid obiektu, dla ktorego sprawdzane sa zaleznosci
     * 
     * @return zbior referencji grafu zaleznosci
     * 
     * @throws OmeaException
     */
    public Set<GraphReference> analysisGetDependenciesAll(OmeaObjectId elementId) throws OmeaException {
        Object result = CallCases.query(getConnection(), "palio.analysis",
                new Object[] {"GET_DEPENDENCIES_ALL", elementId}).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        return (Set<GraphReference>) result;
    }

    /**
     * Metoda sprawdza stan grafu zaleznosci elementow.
     * 
     * @return kod stanu grafu zaleznosci
     * 
     * @throws OmeaException
     */
    public Integer analysisGetGraphState() throws OmeaException {
        // Only the operation name is sent; the reply is an Integer state code.
        Object result = CallCases.query(getConnection(), "palio.analysis",
                new Object[] {"GET_DEPENDENCIES_STATE"}).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        return (Integer) result;
    }
}
