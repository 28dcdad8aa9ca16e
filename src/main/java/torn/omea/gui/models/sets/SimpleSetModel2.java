/*
 * Keeps a set of ids from one pool that match a query, loaded on a background thread and then kept
 * current from committed transactions. A load runs loaderTask on its own thread, reads the whole
 * query result, then diffs it into the set on the Swing event thread, firing an insert or remove
 * event per change. With a coordinator the model only registers and waits for startRefreshment;
 * without one it loads at once. Transaction notices are applied on the event thread, either by
 * testing the filter against cached data or by batching ids to BackgroundUpdaterTask, which
 * queries them off that thread. resetAll and contextClosed drop the current loader and updater
 * task, and each asynchronous step compares itself with those fields before touching the set.
 */
package torn.omea.gui.models.sets;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.SwingUtilities;

import torn.dynamic.Dynamic;
import torn.dynamic.MethodInvocation;
import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaObjectUnavailableException;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.gui.models.RefreshmentCoordinationParticipant;
import torn.omea.gui.models.RefreshmentCoordinator;
import torn.omea.utils.Threads;
import torn.omea.utils.TimeoutExecutor;

public class SimpleSetModel2 extends QuerySetModel implements ContextListener, RefreshmentCoordinationParticipant
{
  /**
   * Passed to context.select with the filter and used as the loaded set's initial capacity; zero
   * or less gives a capacity of 16.
   */
  private final int maxAllowed;
  /**
   * When true, created and changed objects are first tested with filter.fitsCached, and only those
   * whose data is unavailable go to the background query.
   */
  private final boolean useLocalFitting;  
  private final RefreshmentCoordinator coordinator;
  private Query filter;
  
  /**
   * Passes 0 for maxAllowed and true for useLocalFitting.
   */
  public SimpleSetModel2(OmeaContext context, Query initialFilter, RefreshmentCoordinator coordinator)
  {
    this(context, initialFilter, coordinator, 0, true);
  }

  public SimpleSetModel2(OmeaContext context, Query initialFilter, RefreshmentCoordinator coordinator,
      int maxAllowed, boolean useLocalFitting)
  {
    super(context, initialFilter.getPool());    
    this.coordinator = coordinator;
    this.maxAllowed = maxAllowed;
    this.useLocalFitting = useLocalFitting;    
    context.addContextListener(this);
    // Must stay after the field assignments: setFilter calls resetAll, which reads coordinator to
    // decide whether to register or to load at once.
    setFilter(initialFilter);
  }
  
  public void setFilter(Query filter)
  {
    // The new query must use the pool given to the superclass, checked only when assertions are
    // enabled; setting it discards any running load and starts a fresh one.
    assert getPool().equals(filter.getPool());    
    this.filter = filter;
    resetAll();
  }
  
  public Query getRefreshQuery()
  {
    return filter;    
  }

  /**
   * Stores the new thread in loader, the field every later result compares against to know it is
   * still current; if called again, only the last thread stored counts.
   */
  public void startRefreshment()
  {
    loader = Threads.startAsynchronous("DynamicSet asynchronous loader", true, Dynamic.runnable(new MethodInvocation(this, "loaderTask")));                        
  }
  
  /**
   * The live membership, changed here only on the event thread, by loadData's diff and by
   * handleObject.
   */
  private final Set<OmeaObjectId> objects = new HashSet<OmeaObjectId>();

  /**
   * Returns this same instance on every call rather than a new set.
   */
  protected Set<OmeaObjectId> createObjects()
  {
    return objects;
  }
  
  /**
   * Null when no load is running or the last one was dropped; null also lets startLazyLoading
   * begin a new load.
   */
  private Thread loader;
    
  public void resetAll()
  {
    // Clearing loader and updaterTask makes any running load or pending background batch stale, so
    // its results are discarded by their identity checks.
    if (coordinator != null) coordinator.removeParticipant(this);
    loader = null;
    updaterTask = null;
    startLazyLoading();
  }
  
  public void startLazyLoading()
  {
    if (loader != null) return;
    // With a coordinator the model only registers as a participant, and loader stays null until
    // startRefreshment runs.
    if (coordinator != null) coordinator.addParticipant(this);
    else startRefreshment();
  }

  public void loaderTask()
  {    
    final Thread thisLoader = Thread.currentThread();
    // Matched below by transferCompleted or transferFailed, which are posted whether or not this
    // loader is still current.
    SwingUtilities.invokeLater(Dynamic.runnable(new MethodInvocation(this, "transferStarted")));

    try
    {
      loadData();            
    }
    catch (final OmeaException e)
    {      
      SwingUtilities.invokeLater(new Runnable() {
        public void run()
        {
          transferFailed();
          // Only the current loader reports, unregisters from the coordinator and clears the
          // field; a stale or dropped loader must not undo a newer load.
          if (thisLoader != loader) return;
          transferError(e);
          
          if (coordinator != null) coordinator.removeParticipant(SimpleSetModel2.this);          
          loader = null;          
        }});
      return;
    }
    
    SwingUtilities.invokeLater(new Runnable() {
      public void run()
      {
        // A stale loader cut short inside loadData still ends here, so the transfer is closed even
        // though the set was not touched.
        transferCompleted();
        
        if (thisLoader != loader) return;
        if (coordinator != null) coordinator.removeParticipant(SimpleSetModel2.this);
        loader = null;

      }});
  }
  
  private void loadData() throws OmeaException
  {    
    final Thread thisLoader = Thread.currentThread();    
    // The query runs on this background thread; only the diff below runs on the event thread.
    final QueryResult result = context.select(filter, maxAllowed);    
    final HashSet<OmeaObjectId> newSet = new HashSet<OmeaObjectId>(maxAllowed > 0 ? maxAllowed : 16);    
    while (result.hasNext()) newSet.add(result.next().getId());

    try
    {      
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run()
        {
          // A stale loader aborts before changing the set; the exception reaches invokeAndWait as
          // an InvocationTargetException, which is caught below.
          if (thisLoader != loader) throw new RuntimeException("Stop the thread");
          
          // Ids in both sets are kept and taken out of newSet, ids only in the old set are removed
          // with an event, and what is left in newSet is inserted. Example: old {a, b} and loaded
          // {b, c} fire removed a and inserted c, leaving b untouched.
          for (Iterator<OmeaObjectId> iterator = objects.iterator(); iterator.hasNext(); )
          {
            final OmeaObjectId object = iterator.next();
            if (newSet.remove(object)) continue;
            
            iterator.remove();            
            fireObjectRemoved(object);
          }
          
          for (OmeaObjectId object : newSet)
          {
            objects.add(object);            
            fireObjectInserted(object);
          }
        }});      
    }
    catch (InterruptedException e)
    {
      // An interrupted wait leaves the set as it was, and loadData still returns normally.
      e.printStackTrace();
    }
    catch (InvocationTargetException e)
    {
      /*
       * Looks like that in fact it isn't an error due to there is a
       * common practice to cancel such threads with a throwing a 
       * RuntimeException  bypassing the classical interruption mechanism.
       */
    }    
  }
  
  private void handleObject(OmeaObjectId object, boolean shouldBe)
  {
    // Events fire only when the set actually changes, so a repeated or already applied decision
    // does nothing.
    if (objects.contains(object) == shouldBe) return;

    if (shouldBe)
    {
      objects.add(object);
      fireObjectInserted(object);
    }    
    else
    {
      objects.remove(object);
      fireObjectRemoved(object);
    }        
  }
  
  private TimeoutExecutor updater = null;
  /**
   * A null updaterTask makes the next fitObjectInBackground call build a fresh executor and task.
   */
  private BackgroundUpdaterTask updaterTask = null;
  
  private void fitObjectInBackground(OmeaObjectId id)
  {
    // After resetAll or contextClosed cleared updaterTask, a new executor and task replace the old
    // ones, so batches from the old task fail the identity check when they finish.
    if (updaterTask == null) updater = new TimeoutExecutor(50, updaterTask = new BackgroundUpdaterTask());  
    updater.addObject(id);    
  }
  
  class BackgroundUpdaterTask implements TimeoutExecutor.Task
  {
    /**
     * Here objects is the batch of ids from the executor, not the model's set. One query ANDs the
     * filter with the batch; ids in the result are added and the rest removed.
     */
    public void performObjects(final Collection objects) throws Throwable
    {
      SwingUtilities.invokeLater(Dynamic.runnable(new MethodInvocation(SimpleSetModel2.this, "transferStarted")));

      Set<OmeaObjectId> output;
      try
      {
        final QueryResult result = context.select(Queries.and(filter, Queries.oneOf(objects)));
        output = new HashSet<OmeaObjectId>();
        while (result.hasNext()) output.add(result.next().getId());
      }
      catch (final OmeaException e)
      {
        SwingUtilities.invokeLater(new Runnable() {
          public void run()
          {
            SimpleSetModel2.this.transferFailed();
            // Only the current task reports the error, then falls back to a full reload through
            // resetAll.
            if (BackgroundUpdaterTask.this != updaterTask) return;
            SimpleSetModel2.this.transferError(e);
            SimpleSetModel2.this.resetAll();
          }});
        
        return;
      }
      
      final Set<OmeaObjectId> finalOutput = output;
      SwingUtilities.invokeLater(new Runnable() {
        public void run()
        {
          transferCompleted();
          
          for (Object object : objects)
          {
            OmeaObjectId id = (OmeaObjectId) object;
            boolean contains = finalOutput.contains(id);            
            // A batch from a replaced task still closes its transfer but changes nothing.
            if (BackgroundUpdaterTask.this != updaterTask) return;
            handleObject(id, contains);
          }
        }
      });
    }        
  }

  public void transactionCommited(final TransactionNotice notice)
  {
    // All three lists are handled on the event thread, deletions first, skipping ids from other
    // pools.
    SwingUtilities.invokeLater(new Runnable() {
      public void run()
      {
        Collection<OmeaObjectId> objects;
        
        objects = notice.getDeletedObjects();
        for (OmeaObjectId object : objects)
        {
          if (!getPool().equals(object.getPool())) continue;          
          handleObject(object, false);
        }
        
        objects = notice.getCreatedObjects();
        for (OmeaObjectId object : objects)
        {
          if (!getPool().equals(object.getPool())) continue;
          
          if (useLocalFitting)
          {
            try
            {
              // A created object that does not fit is simply not added; only unavailable cached
              // data sends it to the background query.
              if (filter.fitsCached(context, object)) handleObject(object, true);
            }
            catch (OmeaObjectUnavailableException e)
            {
              fitObjectInBackground(object);
            }
          }
          else fitObjectInBackground(object);
        }
        
        objects = notice.getChangedObjects();
        for (OmeaObjectId object : objects)
        {
          if (!getPool().equals(object.getPool())) continue;
          
          if (useLocalFitting)
          {
            try
            {
              // For a changed object the cached test decides both ways: added if it now fits,
              // removed if it no longer does.
              handleObject(object, filter.fitsCached(context, object));
            }
            catch (OmeaObjectUnavailableException e)
            {
              fitObjectInBackground(object);
            }
          }
          else fitObjectInBackground(object);
        }
      }});       
  }
  
  public void contextOpened()
  {
    // Reopening the context rebuilds the whole set on the event thread.
    SwingUtilities.invokeLater(new Runnable() {
      public void run()
      {      
        resetAll();                        
      }});    
  }

  public void contextClosed()
  {
    // A load or update still running for the closed context drops what it brings.
    loader = null;
    updaterTask = null;
  }
}
