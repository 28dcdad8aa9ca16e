package torn.gui.frame;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import torn.dynamic.Factory;
import torn.util.Function;

/**
 * Pops up windows made by factories: one window reused for every popup, or a free window of a
 * named pool (pools are registered, e.g. per session, and unregistered with their windows).
 */
public class WindowPopupManager {
    /**
     * Shared by all managers and guarded by the class lock.
     */
    private static final Map<String, Pool> pools = new HashMap<String, Pool>();

    private static final class Pool {
        final Factory factory;
        final List<Window> windows = new ArrayList<Window>();

        Pool(Factory factory) {
            this.factory = factory;
        }

        /**
         * Free means not showing right now; a window handed out counts as free until it is shown.
         */
        synchronized Window freeWindow() {
            for (Window window : windows)
                if (!window.isShowing())
                    return window;
            // All in use: the pool grows by one, and shrinks only when it is unregistered.
            Window window = (Window) factory.createObject();
            windows.add(window);
            return window;
        }
    }

    private static void show(Window window) {
        window.setVisible(true);
        window.toFront();
    }

    /** The window is made at the first need and shown by every popup. */
    public static WindowPopupProxy reuseOneWindow(final Factory factory) {
        return new WindowPopupProxy() {
            private Window window;

            // Synchronized so only one window is made when callers race.
            public synchronized Window getWindow() {
                if (window == null)
                    window = (Window) factory.createObject();
                return window;
            }

            public void popupWindow() {
                show(getWindow());
            }
        };
    }

    /**
     * A function that shows the window it made while that one still shows, else makes a new
     * window (disposing of the old one) and shows it.
     */
    public static Function invocation_createSingleWindow(final Factory factory) {
        return new Function(0) {
            private Window window;

            public Object invoke() {
                // The old window is disposed only once it no longer shows.
                if (window == null || !window.isShowing()) {
                    if (window != null)
                        window.dispose();
                    window = (Window) factory.createObject();
                }
                show(window);
                return null;
            }
        };
    }

    /** The proxy's window, prepared by the handler before each popup. */
    public static WindowPopupProxy decorateProxy(final WindowPopupProxy proxy, final WindowPopupHandler handler) {
        return new WindowPopupProxy() {
            public Window getWindow() {
                return proxy.getWindow();
            }

            public void popupWindow() {
                handler.prepareWindow(proxy.getWindow());
                proxy.popupWindow();
            }
        };
    }

    /**
     * A name used again replaces the pool; the old pool's windows are not disposed here.
     */
    public static synchronized void registerWindowPool(String name, Factory factory) {
        pools.put(name, new Pool(factory));
    }

    /** Drops the pool and disposes of its windows. */
    public static void unregisterWindowPool(String name) {
        Pool pool;
        // Removed under the lock; the windows are disposed outside it.
        synchronized (WindowPopupManager.class) {
            pool = pools.remove(name);
        }
        if (pool != null)
            for (Window window : pool.windows)
                window.dispose();
    }

    /**
     * Pops up a window of the pool of that name that is not showing, made when all are in use;
     * the handler (if any) prepares it first. The pool is looked up at each popup.
     */
    public static WindowPopupProxy poolWindows(final String name, final WindowPopupHandler handler) {
        return new WindowPopupProxy() {
            public Window getWindow() {
                Pool pool;
                synchronized (WindowPopupManager.class) {
                    // Looked up at every call, so a proxy follows a pool registered again under
                    // its name; with no pool it throws IllegalStateException.
                    pool = pools.get(name);
                }
                if (pool == null)
                    throw new IllegalStateException("No window pool " + name);
                return pool.freeWindow();
            }

            public void popupWindow() {
                Window window = getWindow();
                if (handler != null)
                    handler.prepareWindow(window);
                show(window);
            }
        };
    }
}
