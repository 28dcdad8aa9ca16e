/*
 * Starts work on new TraceableThread instances, so each started thread inherits the creating
 * thread's user and records where it was created. asynchronousFunction wraps a Function so that
 * each invoke starts a fresh thread running it and returns that Thread.
 */
package torn.omea.utils;

import torn.dynamic.Dynamic;
import torn.util.Function;

public class Threads
{
    private Threads() {}
    
    public static Thread startAsynchronous (boolean asDaemon, Runnable runnable) {
        return startAsynchronous (null, asDaemon, runnable);
        }
    
    public static Thread startAsynchronous (String name, boolean asDaemon, Runnable runnable) {
        final Thread thread = name != null ? new TraceableThread (runnable, name) : new TraceableThread (runnable);
        // Daemon status has to be set before start, which throws if it is called afterwards.
        thread.setDaemon (asDaemon);
        thread.start();
        return thread;
        }
        
    public static Function asynchronousFunction (final Function function, final boolean asDaemon) {
        return new Function(0) { 
            public Object invoke() {
                return Threads.startAsynchronous (asDaemon, Dynamic.runnable(function));
                }
            };
        }
}
