/*
 * Unlike TimeoutExecutor, the delay here is a fixed sleep before each flush rather than a quiet
 * period after the last add, so a steady stream of adds still goes out about once per interval.
 * The first addObject starts a daemon worker. It exits when it finds the set empty, and because
 * executor is cleared under the lock, the next add can start a new one. A failed batch is printed,
 * merged back into the set and retried after an extra second.
 */
package torn.omea.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

// Collects objects and hands them in batches to performObjects; failed batches are retried.
public abstract class TimeoutExecutor2 implements Runnable
{
    private final int miliseconds;
    
    protected TimeoutExecutor2 (int miliseconds)
    {
        this.miliseconds = miliseconds;
        }
    
    private final HashSet objects = new HashSet();
    
    public synchronized void addObject (Object object)
        {
        objects.add (object);
        schedulePerforming();
        }

    private Thread executor = null;
    private synchronized void schedulePerforming()
    {
        if (executor != null) return;
        
        executor = new TraceableThread (this);
        executor.setDaemon (true);
        executor.start();
    }

    public void run()
    {
       while (true)
       {
           synchronized (this)
           {
               if (objects.isEmpty()) {
                   executor = null;
                   return;
                   }
           }
           
           // A zero or negative delay skips the sleep, so the batch is flushed at once.
           if (miliseconds > 0) try
               {
                   Thread.sleep (miliseconds);
              } catch (InterruptedException e) { ; }
           
           final ArrayList setCopy;
           synchronized (this)
           {
              // Only this worker clears the set, so the set is still non-empty here even though
              // the emptiness check happened in an earlier lock.
              setCopy = new ArrayList (objects);
              objects.clear();
           }
           
           try {
                performObjects (setCopy);
              }
           catch (Throwable t) {
              t.printStackTrace();
              synchronized (this)
              {
                  objects.addAll (setCopy);
              }
              
              try {
                  Thread.sleep (1000); // delay retrying
              } catch (InterruptedException e) { ; }                
           }
      }
   }

    protected abstract void performObjects(Collection objects) throws Throwable;
}
