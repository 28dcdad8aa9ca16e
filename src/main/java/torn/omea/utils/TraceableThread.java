/*
 * A Thread subclass that carries two things from the creating thread to the new one: the
 * ServerUtils user, which is applied before the target runs, and a stack trace of the creation
 * point. That trace is linked to the creator when the creator was also a TraceableThread. Every
 * constructor gives Thread a fresh RunnableHolder as its real target and then hands the holder the
 * caller's runnable through the holders thread-local. traceThreads walks this chain to show how
 * the current thread came to exist.
 */
package torn.omea.utils;

import java.util.logging.Level;

import torn.omea.net.ServerUtils;
import torn.omea.net.User;

public class TraceableThread extends Thread
{
    private final TraceableThread creator;
    private final Exception creatorStackTrace;
    
    private static Exception createStackTrace()
    {
        return new Exception ("Thread "+Thread.currentThread().getName()+" stack trace");
    }
    
    // runs the target with the user of the thread that created it
    private static class RunnableHolder implements Runnable
    {
        private User threadOwnerUser;
        private Runnable runnable = null;

        private RunnableHolder()
        {
            // The holder is built inside the super(...) argument, before the constructor can store
            // anything. It therefore parks itself in the creating thread's thread-local, and
            // setRunnableToHolder picks it up right after super returns.
            holders.set (this);
        }
        
        public void setRunnable (Runnable runnable)
        {
            this.runnable = runnable;
            // This runs from the constructor, so it reads the creating thread's user and not the
            // new thread's.
            threadOwnerUser = ServerUtils.getUser();
        }

        public void run()
        {
            if (DebugUtils.isDebugEnabled())
            {
                OmeaLogger.getLogger("torn.omea.utils").log (Level.FINE, "Started new thread "+Thread.currentThread().getName());
            }
            try
            {
                // When the creating thread had no user, the new thread's user is left as it is.
                if (threadOwnerUser != null) ServerUtils.setUser (threadOwnerUser);
                runnable.run();
            }
            finally
            {
                if (DebugUtils.isDebugEnabled())
                {
                    OmeaLogger.getLogger("torn.omea.utils").log (Level.FINE, "Finishing thread "+Thread.currentThread().getName());
                    }                
            }
            
        }
    }
    
    private static final ThreadLocal holders = new ThreadLocal();
    private static void setRunnableToHolder (Runnable runnable)
    {
        final RunnableHolder holder = (RunnableHolder) holders.get();
        // Cleared so that the creating thread's thread-local does not keep the holder and its
        // runnable reachable after construction.
        holders.set ((RunnableHolder) null);
        assert holder != null;
        holder.setRunnable (runnable);
    }
    
    public TraceableThread() { 
        super(new RunnableHolder());
        // The holder will call this thread's own run(), so the work comes from an override of
        // run().
        setRunnableToHolder (this);
        // This is null when the thread is created from a plain Thread, and that null ends the
        // chain in traceThreads.
        creator = (Thread.currentThread() instanceof TraceableThread) ? (TraceableThread) Thread.currentThread() : null;
        creatorStackTrace = createStackTrace();
    }

    public TraceableThread(Runnable target) {
        super(new RunnableHolder()); 
        setRunnableToHolder (target);
        creator = (Thread.currentThread() instanceof TraceableThread) ? (TraceableThread) Thread.currentThread() : null;
        creatorStackTrace = createStackTrace();
    }

    public TraceableThread(ThreadGroup group, Runnable target) {
        super(group, new RunnableHolder());
        setRunnableToHolder (target);
        creator = (Thread.currentThread() instanceof TraceableThread) ? (TraceableThread) Thread.currentThread() : null;
        creatorStackTrace = createStackTrace();
    }

    public TraceableThread(String name) {
        super(new RunnableHolder(), name);
        setRunnableToHolder (this);
        creator = (Thread.currentThread() instanceof TraceableThread) ? (TraceableThread) Thread.currentThread() : null;
        creatorStackTrace = createStackTrace();
    }

    public TraceableThread(ThreadGroup group, String name) {
        super(group, new RunnableHolder(), name);
        setRunnableToHolder (this);
        creator = (Thread.currentThread() instanceof TraceableThread) ? (TraceableThread) Thread.currentThread() : null;
        creatorStackTrace = createStackTrace();
    }

    public TraceableThread(Runnable target, String name) {
        super(new RunnableHolder(), name);
        setRunnableToHolder (target);
        creator = (Thread.currentThread() instanceof TraceableThread) ? (TraceableThread) Thread.currentThread() : null;
        creatorStackTrace = createStackTrace();
    }

    public TraceableThread(ThreadGroup group, Runnable target, String name) {
        super(group, new RunnableHolder(), name);
        setRunnableToHolder (target);
        creator = (Thread.currentThread() instanceof TraceableThread) ? (TraceableThread) Thread.currentThread() : null;
        creatorStackTrace = createStackTrace();
    }

    public TraceableThread(ThreadGroup group, Runnable target, String name, long stackSize) {
        super(group, new RunnableHolder(), name, stackSize);
        setRunnableToHolder (target);
        creator = (Thread.currentThread() instanceof TraceableThread) ? (TraceableThread) Thread.currentThread() : null;
        creatorStackTrace = createStackTrace();
    }
    
    public static void traceThreads()
    {
        // Prints the current stack first, then the creation trace of each thread from the current
        // one back through its creators.
        createStackTrace().printStackTrace();
        TraceableThread current = (Thread.currentThread() instanceof TraceableThread) ? (TraceableThread) Thread.currentThread() : null;
        while (current != null)
        {
            current.creatorStackTrace.printStackTrace();
            current = current.creator;
        }
        
    }
}
