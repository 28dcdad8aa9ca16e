package torn.util;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Images found by a class loader under a base path: the icon "cool/plus.png" of the pool
 * "/solvitix/images" is the resource solvitix/images/cool/plus.png.
 */
public class SimpleImageResourcePool {
    private final ClassLoader classLoader;
    private final String basePath;

    public SimpleImageResourcePool(ClassLoader classLoader, String basePath) {
        this.classLoader = classLoader;
        // ClassLoader resource names have no leading slash. An empty base stays empty, so names
        // resolve from the root.
        String path = basePath.startsWith("/") ? basePath.substring(1) : basePath;
        this.basePath = path.isEmpty() || path.endsWith("/") ? path : path + "/";
    }

    /** Returns the icon of that name, or null if the pool has no such image. */
    ImageIcon getIcon(String name) {
        // "/cool/plus.png" and "cool/plus.png" name the same image. Each call builds a new icon.
        URL url = classLoader.getResource(basePath + (name.startsWith("/") ? name.substring(1) : name));
        return url == null ? null : new ImageIcon(url);
    }
}
