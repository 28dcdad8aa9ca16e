/*
 * Connection to one portal instance: the constructor builds clients for the portal, execution,
 * search and version control services from the same host, context, instance and credentials, and
 * wraps the portal client in a PortalStructure. A StartStopExecutor runs structure.update once at
 * construction and repeatedly while auto update is on. Same-package code reports element and
 * structure changes through the fire methods, which pass them to every registered PortalListener.
 */
package pl.com.obtalor.jpalio.portal;

import java.net.MalformedURLException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import pl.com.obtalor.jpalio.portal.execution.ExecutionService;
import pl.com.obtalor.jpalio.portal.execution.ExecutionServiceClient;
import pl.com.obtalor.jpalio.portal.search.SearchService;
import pl.com.obtalor.jpalio.portal.search.SearchServiceClient;
import pl.com.obtalor.jpalio.portal.versionControl.VersionControlAccess;
import pl.com.obtalor.jpalio.portal.versionControl.VersionControlServiceClient;
import pl.com.obtalor.jpalio.util.concurrent.AsynchronousService;
import pl.com.obtalor.jpalio.util.concurrent.StartStopExecutor;

public class Portal {

    private final String name;
    private final String host;
    private final String context;
    private final String instance;
    private final String user;
    private final Lock singleAsynchronousLock = new ReentrantLock();
    private final PortalStructure structure;
    private final ExecutionService executionService;
    private final SearchService searchService;
    private final VersionControlAccess versionControlAccess;
    /**
     * Copy-on-write list: each fire loop walks a snapshot, so listeners added or removed during
     * dispatch do not affect the current round.
     */
    private final List<PortalListener> listeners = new CopyOnWriteArrayList<PortalListener>();
    private boolean autoUpdate = false;
    private final StartStopExecutor updater;

    public ExecutionService getExecutionService() {
        return executionService;
    }

    public SearchService getSearchService() {
        return searchService;
    }

    public VersionControlAccess getVersionControlService() {
        return versionControlAccess;
    }

    public Portal(String name, String host, String context, String instance, String user, String password, final AsynchronousService asynchronousService) throws MalformedURLException {
        this.name = name;
        this.host = host;
        this.context = context;
        this.instance = instance;
        this.user = user;
        // The password goes to each client but is not kept in a field.
        final PortalService portal = new PortalServiceClient(host, context, instance, user, password).getSEI();
        structure = new PortalStructure(this, portal);
        executionService = new ExecutionServiceClient(host, context, instance, user, password).getSEI();
        searchService = new SearchServiceClient(host, context, instance, user, password).getSEI();
        versionControlAccess = new VersionControlAccess(new VersionControlServiceClient(host, context, instance, user, password).getSEI());
        // structure is assigned before this task is built, so the task always calls update on the
        // structure made above.
        updater = new StartStopExecutor("Loading portal structure", new Callable() {
            public Object call() throws Exception {
                structure.update(asynchronousService);
                return null;
            }
        }, 1000, 30000, asynchronousService);
        // Loads the structure once right away, whatever autoUpdate says; setAutoUpdate later
        // switches to cyclic running or stops it.
        updater.setRunning(StartStopExecutor.Mode.RUN_ONCE);
    }

    /**
     * Package-level accessor for a lock made per portal; this class itself never locks it.
     */
    Lock getSingleAsynchronousLock() {
        return singleAsynchronousLock;
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public String getContext() {
        return context;
    }

    public String getInstance() {
        return instance;
    }

    public String getUser() {
        return user;
    }

    public void addPortalListener(PortalListener listener) {
        listeners.add(listener);
    }

    public void removePortalListener(PortalListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners run on the calling thread in registration order, and an exception from one skips
     * the rest.
     */
    void firePortalElementCreated(PalioElement element) {
        for (PortalListener listener : listeners) {
            listener.elementCreated(this, element);
        }
    }

    void firePortalElementUpdated(PalioElement element) {
        for (PortalListener listener : listeners) {
            listener.elementUpdated(this, element);
        }
    }

    void firePortalElementDeleted(PalioElement element) {
        for (PortalListener listener : listeners) {
            listener.elementDeleted(this, element);
        }
    }

    void firePortalElementCreated(PalioPagePriv element) {
        for (PortalListener listener : listeners) {
            listener.elementCreated(this, element);
        }
    }

    void firePortalElementDeleted(PalioPagePriv element) {
        for (PortalListener listener : listeners) {
            listener.elementDeleted(this, element);
        }
    }

    void firePortalStructureChanged() {
        for (PortalListener listener : listeners) {
            listener.structureChanged(this);
        }
    }

    @Override
    public boolean equals(Object p) {
        // Identity is host, instance, user and context; name does not count, so two portals that
        // differ only in name are equal.
        return p instanceof Portal && host.equals(((Portal) p).host) && instance.equals(((Portal) p).instance) && user.equals(((Portal) p).user) && context.equals(((Portal) p).context);
    }

    @Override
    public int hashCode() {
        // Sums the hashes of the same four fields that equals compares, so equal portals hash
        // alike.
        return host.hashCode() + context.hashCode() + instance.hashCode() + user.hashCode();
    }

    @Override
    public String toString() {
        // The context palio is left out: user u, host h and instance i give u@h/i with context
        // palio and u@h/ctx/i with context ctx.
        return user + "@" + host + (context.equals("palio") ? "" : "/" + context) + "/" + instance;
    }

    public PortalStructure getStructure() {
        return structure;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        // Only a real change calls setRunning: true selects RUN_CYCLE, false selects NO_RUN.
        if (this.autoUpdate == autoUpdate) {
            return;
        }
        this.autoUpdate = autoUpdate;
        updater.setRunning(autoUpdate ? StartStopExecutor.Mode.RUN_CYCLE : StartStopExecutor.Mode.NO_RUN);
    }
}
