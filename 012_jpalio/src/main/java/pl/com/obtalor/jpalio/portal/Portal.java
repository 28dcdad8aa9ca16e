/*
 * Represents one connection to a remote portal instance. The constructor builds authenticated
 * clients for the portal, execution, search and version control services from the same host,
 * context, protocol flag, instance and credentials, and wraps the portal client in a
 * PortalStructure. A StartStopExecutor runs the structure update through the supplied asynchronous
 * service, once right after construction and then in cycles while auto-update is on. Package code
 * reports element and structure changes through the fire methods, which forward them to registered
 * listeners. Two portals are equal when host, context, instance and user match; name, protocol
 * flag and password play no part.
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

public class Portal
{

  private final String name;
  private final String host;
  private final String context;
  private boolean https;
  private final String instance;
  private final String user;
  private String palioVersion;
  /**
   * Created here and handed out through getSingleAsynchronousLock; this class never locks it
   * itself.
   */
  private final Lock singleAsynchronousLock = new ReentrantLock();

  private final PortalStructure structure;
  private final ExecutionService executionService;
  private final SearchService searchService;
  private final VersionControlAccess versionControlAccess;

  public ExecutionService getExecutionService()
  {
    return executionService;
  }

  public SearchService getSearchService()
  {
    return searchService;
  }

  public VersionControlAccess getVersionControlService()
  {
    return versionControlAccess;
  }

  public String getPalioVersion()
  {
    return palioVersion;
  }

  void setPalioVersion(String palioVersion)
  {
    this.palioVersion = palioVersion;
  }

  public Portal(String name, String host, String context, boolean https, String instance, String user, String password, final AsynchronousService asynchronousService)
      throws MalformedURLException
  {
    this.name = name;
    this.host = host;
    this.context = context;
    this.https = https;
    this.instance = instance;
    this.user = user;
    // Passes this while later fields such as the services and updater are still null, so
    // PortalStructure cannot use them from its constructor.
    this.structure = new PortalStructure(this, new PortalServiceClient(host, context, https, instance, user, password).getSEI());
    this.executionService = new ExecutionServiceClient(host, context, https, instance, user, password).getSEI();
    this.searchService = new SearchServiceClient(host, context, https, instance, user, password).getSEI();
    this.versionControlAccess = new VersionControlAccess(new VersionControlServiceClient(host, context, https, instance, user, password).getSEI());
    // Created after structure is assigned, because the callable reads Portal.this.structure and
    // forwards the same asynchronous service to its update.
    this.updater = new StartStopExecutor("Loading portal structure", new Callable()
    {

      public Object call() throws Exception
      {
        Portal.this.structure.update(asynchronousService);
        return null;
      }
    }, 1000, 30000, asynchronousService);
    // Requests one initial load only; autoUpdate stays false until setAutoUpdate(true) switches to
    // cyclic runs.
    this.updater.setRunning(StartStopExecutor.Mode.RUN_ONCE);
  }

  Lock getSingleAsynchronousLock()
  {
    return singleAsynchronousLock;
  }

  public String getName()
  {
    return name;
  }

  public String getHost()
  {
    return host;
  }

  public String getContext()
  {
    return context;
  }

  public boolean isHttps()
  {
    return https;
  }

  public String getInstance()
  {
    return instance;
  }

  public String getUser()
  {
    return user;
  }

  /**
   * Copy-on-write list, so each fire method iterates a snapshot and a listener may add or remove
   * listeners during notification without a ConcurrentModificationException.
   */
  private final List<PortalListener> listeners = new CopyOnWriteArrayList<PortalListener>();

  public void addPortalListener(PortalListener listener)
  {
    listeners.add(listener);
  }

  public void removePortalListener(PortalListener listener)
  {
    listeners.remove(listener);
  }

  @SuppressWarnings("unchecked")
  void firePortalElementCreated(PalioElement element)
  {
    // Listeners are called in registration order on the caller's thread; an exception from one
    // stops the loop, so later listeners miss that event.
    for (PortalListener listener : listeners)
    {
      listener.elementCreated(this, element);
    }
  }

  @SuppressWarnings("unchecked")
  void firePortalElementUpdated(PalioElement element)
  {
    for (PortalListener listener : listeners)
    {
      listener.elementUpdated(this, element);
    }
  }

  @SuppressWarnings("unchecked")
  void firePortalElementDeleted(PalioElement element)
  {
    for (PortalListener listener : listeners)
    {
      listener.elementDeleted(this, element);
    }
  }

  /**
   * Overload for PalioPagePriv values, reported through the same created callback as elements.
   */
  void firePortalElementCreated(PalioPagePriv element)
  {
    for (PortalListener listener : listeners)
    {
      listener.elementCreated(this, element);
    }
  }

  void firePortalElementDeleted(PalioPagePriv element)
  {
    for (PortalListener listener : listeners)
    {
      listener.elementDeleted(this, element);
    }
  }

  void firePortalStructureChanged()
  {
    for (PortalListener listener : listeners)
    {
      listener.structureChanged(this);
    }
  }

  @Override
  public boolean equals(Object p)
  {
    // Compares the same four fields that hashCode sums, so equal portals get equal hash codes; a
    // null field in this portal throws NullPointerException.
    return p instanceof Portal && this.host.equals(((Portal) p).host) && this.instance.equals(((Portal) p).instance) && this.user.equals(((Portal) p).user)
        && this.context.equals(((Portal) p).context);
  }

  @Override
  public int hashCode()
  {
    // Plain sum of the four hash codes; int overflow wraps around and still gives a consistent
    // value.
    return this.host.hashCode() + this.context.hashCode() + this.instance.hashCode() + this.user.hashCode();
  }

  @Override
  public String toString()
  {
    // Leaves the context out when it is "palio": user u, host h, instance i gives u@h/i, while
    // context x gives u@h/x/i.
    return this.user + "@" + this.host + (this.context.equals("palio") ? "" : "/" + this.context) + "/" + this.instance;
  }

  public PortalStructure getStructure()
  {
    return this.structure;
  }

  private boolean autoUpdate = false;
  private final StartStopExecutor updater;

  public boolean isAutoUpdate()
  {
    return autoUpdate;
  }

  public void setAutoUpdate(boolean autoUpdate)
  {
    // Returns early when the value is unchanged, so repeated calls do not resend the mode to the
    // updater.
    if (this.autoUpdate == autoUpdate)
      return;

    this.autoUpdate = autoUpdate;

    // true switches the updater to cyclic runs, false stops further runs.
    updater.setRunning(autoUpdate ? StartStopExecutor.Mode.RUN_CYCLE : StartStopExecutor.Mode.NO_RUN);
  }
}
