package torn.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ImageIcon;

/**
 * Icons by name, looked up in the pools registered at start, in the order registered. An icon is
 * loaded once and then shared; a name that no pool holds gives null.
 */
public class ResourceManager {
    private static final List<SimpleImageResourcePool> pools = new CopyOnWriteArrayList<SimpleImageResourcePool>();
    private static final Map<String, ImageIcon> icons = new HashMap<String, ImageIcon>();

    private ResourceManager() {
    }

    public static void addResourcePool(SimpleImageResourcePool pool) {
        pools.add(pool);
    }

    public static ImageIcon getIcon(String name) {
        synchronized (icons) {
            ImageIcon icon = icons.get(name);
            if (icon != null)
                return icon;
        }
        // Pools are searched outside the lock, so two threads may both load a name and the later
        // put wins. Names no pool holds are not cached and are searched again.
        for (SimpleImageResourcePool pool : pools) {
            ImageIcon icon = pool.getIcon(name);
            if (icon != null) {
                synchronized (icons) {
                    icons.put(name, icon);
                }
                return icon;
            }
        }
        return null;
    }
}
