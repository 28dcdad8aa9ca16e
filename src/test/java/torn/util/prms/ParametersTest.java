/*
 * Registers a system-property loader and then a properties-file loader, and checks which value
 * each parameter gets. A system property beats the file, the file supplies keys the properties
 * lack, and the definitions' defaults apply last.
 */
package torn.util.prms;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParametersTest {
    @Test
    void systemPropertiesWinOverTheFileAndDefaultsComeLast(@TempDir Path dir) throws Exception {
        Object[][] definitions = { { "test.mode", String.class, "default-mode" }, { "test.other", String.class, "other" } };
        Files.writeString(dir.resolve("test.properties"), "test.mode=file-mode\ntest.file=yes\n");
        System.setProperty("test.mode", "system-mode");
        try {
            // The system loader is registered first, and its value wins for test.mode over the
            // file's file-mode.
            Parameters.registerParameterLoader(ParameterLoaders.systemParameterLoader(definitions));
            Parameters.registerParameterLoader(ParameterLoaders.propertiesFileParameterLoader(definitions,
                    new URLClassLoader(new URL[] { dir.toUri().toURL() }), "test.properties", true));
            assertEquals("system-mode", Parameters.getStringParameter("test.mode"));
            // test.file is absent from the definitions, yet the file loader still supplies it.
            assertEquals("yes", Parameters.getStringParameter("test.file"));
            // Neither loader has test.other, so the definition's default other is returned.
            assertEquals("other", Parameters.getStringParameter("test.other"));
        } finally {
            // Clearing the property keeps it from leaking into other tests running in the same
            // JVM.
            System.clearProperty("test.mode");
        }
    }
}
