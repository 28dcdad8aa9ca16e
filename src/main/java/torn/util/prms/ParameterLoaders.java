package torn.util.prms;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Parameter loaders reading system properties or a properties file.
 */
public class ParameterLoaders {
    private ParameterLoaders() {
    }

    public static ParameterLoader systemParameterLoader(Object[][] definitions) {
        return new ParameterLoader(definitions) {
            public String getValue(String name) {
                // Read on every call, so later System.setProperty changes are seen.
                return System.getProperty(name);
            }
        };
    }

    /**
     * Reads the properties resource of the class loader once, here. A missing or unreadable
     * resource is an error unless optional, when the loader holds no values.
     */
    public static ParameterLoader propertiesFileParameterLoader(Object[][] definitions, ClassLoader loader, String resource, boolean optional) {
        final Properties properties = new Properties();
        // try-with-resources skips closing a null stream. The IllegalStateException below is not
        // caught by the IOException catch.
        try (InputStream in = loader.getResourceAsStream(resource)) {
            if (in != null)
                properties.load(in);
            else if (!optional)
                throw new IllegalStateException("Parameter file not found: " + resource);
        } catch (IOException e) {
            if (!optional)
                throw new IllegalStateException("Parameter file cannot be read: " + resource, e);
        }
        // Properties were loaded above, so later changes to the resource are not seen.
        return new ParameterLoader(definitions) {
            public String getValue(String name) {
                return properties.getProperty(name);
            }
        };
    }
}
