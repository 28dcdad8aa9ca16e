package torn.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

/**
 * Listeners in the order they were added, each under an optional listener type. A weak list holds
 * all its listeners weakly; addDisposable holds a disposable one weakly in any list, so it goes once
 * nothing else refers to it. Events go to a snapshot, so a listener may add or remove listeners meanwhile.
 */
public class ListenerList {
    private final boolean weak;
    private final List<Object[]> entries = new ArrayList<Object[]>();

    public ListenerList() {
        this(false);
    }

    public ListenerList(boolean weak) {
        this.weak = weak;
    }

    public void add(Object listener) {
        add(listener, null);
    }

    /**
     * In a weak list even a plain add is held weakly, so the caller must keep the listener
     * referenced.
     */
    public void add(Object listener, Class type) {
        put(weak ? new WeakReference<Object>(listener) : listener, type);
    }

    /**
     * The entry is untyped, so only untyped removal reaches it; of dispatches, only the one to any
     * type delivers to it.
     */
    public void addDisposable(Disposable listener) {
        put(new WeakReference<Object>(listener), null);
    }

    private synchronized void put(Object reference, Class type) {
        entries.add(new Object[] { reference, type });
    }

    public void remove(Object listener) {
        remove(listener, null);
    }

    /**
     * Matches by identity and exact type, with null meaning untyped. Only the first match is
     * removed.
     */
    public synchronized void remove(Object listener, Class type) {
        for (Iterator<Object[]> i = entries.iterator(); i.hasNext();) {
            Object[] entry = i.next();
            if (entry[1] == type && listenerOf(entry) == listener) {
                i.remove();
                return;
            }
        }
    }

    public boolean isEmpty() {
        return listeners(null, true).isEmpty();
    }

    public Iterator iterator() {
        return listeners(null, true).iterator();
    }

    public void dispatchEvent(EventDispatcher dispatcher, EventObject event) {
        for (Object listener : listeners(null, true))
            dispatcher.dispatchEvent(listener, event);
    }

    /**
     * Only entries added with exactly this class get the event, not subclasses or untyped entries.
     */
    public void dispatchEvent(EventDispatcher dispatcher, Class type, EventObject event) {
        for (Object listener : listeners(type, false))
            dispatcher.dispatchEvent(listener, event);
    }

    /**
     * The snapshot is taken under the lock and used outside it. Entries whose listener was
     * collected are dropped here.
     */
    private synchronized List<Object> listeners(Class type, boolean anyType) {
        List<Object> result = new ArrayList<Object>(entries.size());
        for (Iterator<Object[]> i = entries.iterator(); i.hasNext();) {
            Object[] entry = i.next();
            Object listener = listenerOf(entry);
            if (listener == null)
                i.remove();
            else if (anyType || entry[1] == type)
                result.add(listener);
        }
        return result;
    }

    private static Object listenerOf(Object[] entry) {
        return entry[0] instanceof WeakReference ? ((WeakReference) entry[0]).get() : entry[0];
    }
}
