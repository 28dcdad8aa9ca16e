package solvitix;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Version, build, release date and copyright of the designer and the oldest Palio server version it
 * works with, read from /solvitix/version.properties; a value that file does not give is null.
 */
public final class Version {
    private static final Properties properties = new Properties();

    static {
        try (InputStream in = Version.class.getResourceAsStream("/solvitix/version.properties")) {
            // A missing resource leaves the properties empty, so every getter returns null instead
            // of failing.
            if (in != null)
                properties.load(in);
        } catch (IOException ex) {
            // Thrown from the static initializer, so the class fails to initialize and later uses
            // get NoClassDefFoundError.
            throw new InternalError("Reading version information failed : " + ex);
        }
    }

    private Version() {
    }

    public static String getAppVersion() {
        return properties.getProperty("version");
    }

    public static String getBuildNumber() {
        return properties.getProperty("build");
    }

    public static String getAppReleaseDate() {
        return properties.getProperty("release-date");
    }

    public static String getAppCopyright() {
        return properties.getProperty("copyright");
    }

    public static String getRequiredPalioVersion() {
        return properties.getProperty("required-palio");
    }
}
