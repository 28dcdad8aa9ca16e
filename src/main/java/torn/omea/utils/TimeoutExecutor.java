/*
 * Batches objects added from any thread and hands them to the Task once no new object has arrived
 * for the given number of milliseconds. The first addObject starts a daemon worker, and every add
 * restamps the last-add time. The worker drains the set into a list and passes it to
 * performObjects, and it exits when it finds the set empty. If the task throws, the batch is put
 * back and waits out a full quiet period again.
 */
package torn.omea.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class TimeoutExecutor implements Runnable
{
    public interface Task
    {
        public void performObjects (Collection<?> objects) throws Throwable;
    }

    private final int miliseconds;
    private final Task task;
    
    public TimeoutExecutor (int miliseconds, Task task)
    {
        this.miliseconds = miliseconds;
        this.task = task;
    }
    
    private final HashSet objects = new HashSet();
    
    public synchronized void addObject (Object object)
    {
        objects.add (object);
        schedulePerforming();
    }

    private Thread executor = null;
    private long lastTimeObjectAdded;
    private synchronized void schedulePerforming()
    {
        lastTimeObjectAdded = System.currentTimeMillis();
        // A worker is already running, so the new timestamp on its own pushes that worker's next
        // flush back.
        if (executor != null) return;
        
        executor = new TraceableThread (this);
        executor.setDaemon (true);
        executor.start();
    }

    public void run()
    {
        while (true)
        {
            final long waitTime;
            synchronized (this)
            {
               waitTime = System.currentTimeMillis() - lastTimeObjectAdded;
            }

            // With a 500 ms delay and the last add 200 ms ago, the worker sleeps 300 ms and then
            // rechecks, because another add may have reset the clock in the meantime.
            if (waitTime < miliseconds)
            {
                try
                {
                    Thread.sleep (miliseconds - waitTime);
                }
                catch (InterruptedException e)
                {
                    ;
                }
                continue;
            }
            
            final ArrayList setCopy;
            synchronized (this)
            {
                if (objects.isEmpty())
                {
                    // Cleared under the same lock as the empty check, so an addObject that comes
                    // after this point starts a new worker instead of leaving its object behind.
                    executor = null;
                    return;
                }
                setCopy = new ArrayList (objects);
                objects.clear();
            }
            
            try
            {
                task.performObjects (setCopy);
            }
            catch (Throwable t)
            {
                synchronized (this)
                {
                    objects.addAll (setCopy);
                    schedulePerforming();
                }
            }
        }
    }
}
