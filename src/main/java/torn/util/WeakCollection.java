package torn.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Holds its elements weakly in the given collection; elements no longer referenced elsewhere
 * drop out. The iterator walks a snapshot of the live elements.
 */
public class WeakCollection<E> {
    private final Collection<WeakReference<E>> references;

    @SuppressWarnings("unchecked")
    public WeakCollection(Collection backing) {
        this.references = backing;
    }

    public synchronized void add(E element) {
        references.add(new WeakReference<E>(element));
    }

    /**
     * Removes every reference to this element by identity, and every collected reference too.
     */
    public synchronized void remove(E element) {
        for (Iterator<WeakReference<E>> i = references.iterator(); i.hasNext();) {
            E e = i.next().get();
            if (e == null || e == element)
                i.remove();
        }
    }

    public synchronized Iterator<E> iterator() {
        List<E> live = new ArrayList<E>(references.size());
        for (Iterator<WeakReference<E>> i = references.iterator(); i.hasNext();) {
            E e = i.next().get();
            if (e == null)
                i.remove();
            else
                live.add(e);
        }
        // Removing through this iterator changes only the snapshot, not this collection.
        return live.iterator();
    }
}
