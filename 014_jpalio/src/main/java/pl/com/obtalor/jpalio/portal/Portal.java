/*
 * Connects to one portal instance. The constructor builds service clients for the portal,
 * execution, search and version-control services from the same host, instance, user and password,
 * wraps the portal service in a PortalStructure, and queues a first structure load on the given
 * AsynchronousService. updateTask calls structure.update and then, through
 * synchronization.synchronize, schedules itself again 30 seconds later only while autoUpdate is
 * true; setAutoUpdate starts or rejects that loop. Registered listeners are told of changes
 * through the package-private fire methods.
 */
package pl.com.obtalor.jpalio.portal;

import java.net.MalformedURLException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import pl.com.obtalor.jpalio.portal.execution.ExecutionService;
import pl.com.obtalor.jpalio.portal.execution.ExecutionServiceClient;
import pl.com.obtalor.jpalio.portal.search.SearchService;
import pl.com.obtalor.jpalio.portal.search.SearchServiceClient;
import pl.com.obtalor.jpalio.portal.versionControl.VersionControlAccess;
import pl.com.obtalor.jpalio.portal.versionControl.VersionControlServiceClient;
import pl.com.obtalor.jpalio.util.concurrent.AsynchronousService;
import pl.com.obtalor.jpalio.util.concurrent.AsynchronousTask;
import pl.com.obtalor.jpalio.util.concurrent.SynchronizationHandler;

/**
 * The portal.
 * 
 * Each object of this class connects to one instance of portal.
 * 
 * 
 */
public class Portal {

	private final String name;
	private final String host;
	private final String instance;
	private final String user;
	private final AsynchronousService asynchronousService;
	/**
	 * Handed to package code through getSingleAsynchronousLock; nothing in this class locks it.
	 */
	private final Lock singleAsynchronousLock = new ReentrantLock();
	private final PortalStructure structure;
	private final ExecutionService executionService;
	private final SearchService searchService;
	private final VersionControlAccess versionControlAccess;
	/**
	 * Listeners are notified in the order they were added; a listener added twice is called twice.
	 * The fire loops iterate this list directly, so a listener must not add or remove listeners
	 * while it is being notified.
	 */
	private final List<PortalListener> listeners = new LinkedList<PortalListener>();
	private boolean autoUpdate;

	/**
	 * @return the execution service.
	 */
	public ExecutionService getExecutionService() {
		return executionService;
	}

	/**
	 * @return the search service.
	 */
	public SearchService getSearchService() {
		return searchService;
	}

	/**
	 * @return the version control access.
	 */
	public VersionControlAccess getVersionControlService() {
		return versionControlAccess;
	}

	private final AsynchronousTask updateTask = new AsynchronousTask() {
		@Override
		public void startAsynchronous(final SynchronizationHandler synchronization) {
			try {
				structure.update(synchronization);
			} catch (Exception e) {
				// The error is logged instead of thrown, so the rescheduling step below still runs
				// after a failed update.
				synchronization.logError(e);
			}
			synchronization.synchronize(new Runnable() {
				@Override
				public void run() {
					// autoUpdate is read at the end of each run, so turning it off stops the loop
					// after the current run; the delay is 30000 ms.
					if (Portal.this.autoUpdate)
						asynchronousService.schedule("Checking for portal structure updates", updateTask, 30000L);
				}
			});
		}
	};

	/**
	 * Create a new portal, connecting to the server to retrieve the layout
	 * structure.
	 * 
	 * @param name
	 * @param host
	 * @param instance
	 * @param user
	 * @param password
	 * @param asynchronousService
	 * @throws MalformedURLException
	 *             if the given {@code host} is malformed.
	 */
	public Portal(String name, String host, String instance, String user, String password,
			AsynchronousService asynchronousService) throws MalformedURLException {
		this.name = name;
		this.host = host;
		this.instance = instance;
		this.user = user;
		this.asynchronousService = asynchronousService;
		// Any of these client constructors may throw MalformedURLException, and the first load is
		// queued only after all of them succeed.
		structure = new PortalStructure(this, new PortalServiceClient(host, instance, user, password).getSEI());
		executionService = new ExecutionServiceClient(host, instance, user, password).getSEI();
		searchService = new SearchServiceClient(host, instance, user, password).getSEI();
		versionControlAccess = new VersionControlAccess(new VersionControlServiceClient(
				host, instance, user, password).getSEI());
		// With autoUpdate false, the first run of updateTask loads the structure once and does not
		// schedule itself again.
		autoUpdate = false;
		// Scheduled last, once structure and every other field are set, because updateTask reads
		// them.
		this.asynchronousService.schedule("Loading portal structure", updateTask);
	}

	Lock getSingleAsynchronousLock() {
		return singleAsynchronousLock;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @return the instance
	 */
	public String getInstance() {
		return instance;
	}

	/**
	 * @return the user
	 */
	public String getUser() {
		return user;
	}

	/**
	 * Add the portal listener.
	 * 
	 * @param listener
	 *            the listener to add.
	 */
	public void addPortalListener(PortalListener listener) {
		listeners.add(listener);
	}

	/**
	 * Remove the portal listener.
	 * 
	 * @param listener
	 *            the listener to remove.
	 */
	public void removePortalListener(PortalListener listener) {
		listeners.remove(listener);
	}

	void firePortalElementCreated(PalioElement<?> element) {
		for (PortalListener listener : listeners)
			listener.elementCreated(this, element);
	}

	void firePortalElementUpdated(PalioElement<?> element) {
		for (PortalListener listener : listeners)
			listener.elementUpdated(this, element);
	}

	void firePortalElementDeleted(PalioElement<?> element) {
		for (PortalListener listener : listeners)
			listener.elementDeleted(this, element);
	}

	void firePortalElementCreated(PalioPagePriv element) {
		for (PortalListener listener : listeners)
			listener.elementCreated(this, element);
	}

	void firePortalElementDeleted(PalioPagePriv element) {
		for (PortalListener listener : listeners)
			listener.elementDeleted(this, element);
	}

	void firePortalStructureChanged() {
		for (PortalListener listener : listeners)
			listener.structureChanged(this);
	}

	@Override
	public boolean equals(Object p) {
		// name is ignored: two portals with different names but the same host, instance and user
		// are equal.
		return (p instanceof Portal) && host.equals(((Portal) p).host) && instance.equals(((Portal) p).instance)
				&& user.equals(((Portal) p).user);
	}

	@Override
	public int hashCode() {
		// Sums the hashes of the same three fields that equals compares, so equal portals get
		// equal hashes.
		return host.hashCode() + instance.hashCode() + user.hashCode();
	}

	@Override
	public String toString() {
		return user + "@" + host + "/" + instance;
	}

	/**
	 * @return the elements structure of the portal.
	 */
	public PortalStructure getStructure() {
		return structure;
	}

	/**
	 * @return the autoUpdate
	 */
	public boolean isAutoUpdate() {
		return autoUpdate;
	}

	/**
	 * @param autoUpdate
	 *            the autoUpdate to set
	 */
	public void setAutoUpdate(boolean autoUpdate) {
		// Returning early on an unchanged value keeps a repeated true from queuing a second update
		// loop.
		if (this.autoUpdate == autoUpdate)
			return;
		this.autoUpdate = autoUpdate;
		if (autoUpdate)
			asynchronousService.schedule("Checking for portal structure updates", updateTask);
		else
			asynchronousService.reject(updateTask);
	}

	/**
	 * Updates the portal immediately.
	 */
	public void updateImmediatelly() {
		// Queues one update regardless of autoUpdate; if autoUpdate is on, that run also schedules
		// the next one.
		asynchronousService.schedule("Checking for portal structure updates", updateTask);
	}
}
