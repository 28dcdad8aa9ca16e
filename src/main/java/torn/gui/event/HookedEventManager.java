package torn.gui.event;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;

/**
 * Once installed, the AWT events are dispatched through a queue that hands an exception escaping
 * an event handler to the unhandled exception hook, and an error to the error hook. Without the
 * hook the throwable goes on as before.
 */
public class HookedEventManager {
    private static volatile ExceptionHook unhandledExceptionHook;
    private static volatile ExceptionHook errorHook;
    private static boolean installed;

    private static final class HookedEventQueue extends EventQueue {
        protected void dispatchEvent(AWTEvent event) {
            try {
                super.dispatchEvent(event);
            } catch (Throwable t) {
                ExceptionHook hook = t instanceof Error ? errorHook : unhandledExceptionHook;
                if (hook == null) {
                    if (t instanceof RuntimeException)
                        throw (RuntimeException) t;
                    throw (Error) t;
                }
                hook.unhandledException(t);
            }
        }
    }

    public static synchronized void install() {
        if (!installed) {
            Toolkit.getDefaultToolkit().getSystemEventQueue().push(new HookedEventQueue());
            installed = true;
        }
    }

    public static void setUnhandledExceptionHook(ExceptionHook hook) {
        unhandledExceptionHook = hook;
    }

    public static void setErrorHook(ExceptionHook hook) {
        errorHook = hook;
    }
}
