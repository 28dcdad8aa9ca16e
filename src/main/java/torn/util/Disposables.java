package torn.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects disposals and disposes of them all at once, the latest added first.
 */
public class Disposables {
    private final List<Disposable> disposables = new ArrayList<Disposable>();

    public synchronized void add(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * Copying and clearing happen under the lock and disposal outside it, so a dispose call may
     * add here; such additions wait for the next disposeAll.
     */
    public void disposeAll() {
        Disposable[] all;
        synchronized (this) {
            all = disposables.toArray(new Disposable[disposables.size()]);
            disposables.clear();
        }
        for (int i = all.length - 1; i >= 0; i--)
            all[i].dispose();
    }
}
