/*
 * Writes a 3 by 2 PNG into a temporary directory and registers an image pool over that directory.
 * It then checks that ResourceManager finds icons through the pool and gives null for a missing
 * one.
 */
package torn.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourceManagerTest {
    @Test
    void looksIconsUpInTheRegisteredPools(@TempDir Path dir) throws Exception {
        File image = dir.resolve("app/images/test/only-here.png").toFile();
        image.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", image);
        // The pool's base path /app/images is joined with the icon name, so test/only-here.png
        // resolves to the file written above.
        ResourceManager.addResourcePool(new SimpleImageResourcePool(new URLClassLoader(new URL[] { dir.toUri().toURL() }), "/app/images"));

        assertEquals(3, ResourceManager.getIcon("test/only-here.png").getIconWidth());
        assertNull(ResourceManager.getIcon("test/no-such-icon.png"));
    }
}
