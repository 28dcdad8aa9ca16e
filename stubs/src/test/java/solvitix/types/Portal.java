package solvitix.types;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import solvitix.project.Session;
import solvitix.util.DesignerLogger;

import palio.application.Home;
import palio.application.session.DefaultSessionSource;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.net.OmeaServiceProvider;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.net.Call;
import torn.omea.net.DefaultClient;
import torn.omea.net.DefaultServer;
import torn.omea.net.GenericClient;
import torn.omea.net.GenericServer;
import torn.omea.net.TimePeriod;
import torn.omea.net.Timeouts;
import torn.omea.net.User;

/** A server in this process whose services are memory contexts, and a designer session of it. */
public class Portal implements AutoCloseable {
    private static final Timeouts TIMEOUTS = new Timeouts() {
        public TimePeriod authorizationTimeout() { return new TimePeriod(10000); }
        public TimePeriod defaultTimeout() { return new TimePeriod(10000); }
        public TimePeriod listenNoMessageTimeout() { return new TimePeriod(30000); }
        public TimePeriod listenRecallTime() { return new TimePeriod(200); }
        public TimePeriod waitingForFreeCall() { return new TimePeriod(10000); }
    };

    private static class Designer implements User {
    }

    private static boolean logging;

    /** Logging as the designer's start sets it up, once for all tests, in a temporary home. */
    public static synchronized void startLogging() throws Exception {
        if (logging)
            return;
        logging = true;
        Home.setHomeDirectory(Files.createTempDirectory("designer-home").toFile());
        DesignerLogger.initialize();
    }

    private final DefaultServer server;
    private final DefaultClient client;
    public final Session session;

    public Portal() throws Exception {
        startLogging();
        server = new DefaultServer(0, new GenericServer.Delegate() {
            public User performAuthorization(Call call) throws OmeaException {
                call.listenTo();
                return new Designer();
            }
        });
        server.enableStandardUtilities();
        client = new DefaultClient("127.0.0.1", server.getLocalPort(), 2, new GenericClient.Delegate() {
            public void subscriptionStarted() {}
            public void subscriptionFailed(OmeaException e) {}
            public void authorization(Call call) throws OmeaException {
                call.say(new Object[] { "test", "admin", "secret" });
            }
        }, TIMEOUTS);
        session = new Session(new DefaultSessionSource("admin", "secret", "127.0.0.1", server.getLocalPort(), "main"));
    }

    public void serve(String service, OmeaContext store) {
        server.setServiceProvider(service, new OmeaServiceProvider(server, service, store));
    }

    public DefaultClient client() {
        return client;
    }

    /** Stores a new object, its references given as ids. */
    public static OmeaObjectId create(OmeaContext store, OmeaPool pool, Object... slotsAndValues) throws OmeaException {
        TransactionContext transaction = new TransactionContext(store);
        OmeaObject object = transaction.newTransitoryObject(Queries.all(pool));
        object.makePermanent();
        for (int i = 0; i < slotsAndValues.length; i += 2)
            if (pool.isReference((String) slotsAndValues[i]))
                object.setReference((String) slotsAndValues[i], (OmeaObjectId) slotsAndValues[i + 1]);
            else
                object.setAttribute((String) slotsAndValues[i], slotsAndValues[i + 1]);
        transaction.commit();
        return object.getId();
    }

    /** Runs on the Swing thread, where the models are built and load. */
    @SuppressWarnings("unchecked")
    public static <T> T swing(Callable<T> task) throws Exception {
        Object[] result = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = task.call();
            } catch (Exception e) {
                result[0] = e;
            }
        });
        if (result[0] instanceof Exception)
            throw (Exception) result[0];
        return (T) result[0];
    }

    /** Asks until the answer is the expected one, or for ten seconds. */
    public static Object await(Object expected, Callable<?> question) throws Exception {
        Object answer = null;
        for (int i = 0; i < 100 && !expected.equals(answer); i++) {
            if (i > 0)
                Thread.sleep(100);
            try {
                answer = swing(question);
            } catch (Exception e) {
                answer = e;
            }
        }
        return answer;
    }

    /** The components of the type in the component and below it, added to found. */
    public static <T> List<T> find(Component component, Class<T> type, List<T> found) {
        if (type.isInstance(component))
            found.add(type.cast(component));
        else if (component instanceof Container)
            for (Component child : ((Container) component).getComponents())
                find(child, type, found);
        return found;
    }

    public static List<Object> children(ObjectTreeModel tree, Object parent) {
        List<Object> children = new ArrayList<Object>();
        for (int i = 0; i < tree.getChildCount(parent); i++)
            children.add(tree.getChild(parent, i));
        return children;
    }

    public void close() {
        session.closeSession();
        client.shutdown();
        server.shutdown();
    }
}
