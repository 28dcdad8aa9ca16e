package palio.application;

import java.io.File;

import palio.application.config.Configuration;

/**
 * The application's title, its home directory (holding its configuration and logs) and its global
 * configuration.
 */
public class Home {

  /**
   * Resolved by Configuration against the home directory.
   */
  private static final String GLOBAL_CONFIGURATION = "configuration.xml";

  private static String applicationTitle;
  private static File homeDirectory;
  private static Configuration globalConfiguration;

  public static String getApplicationTitle() {
    return applicationTitle;
  }

  public static void setApplicationTitle(String title) {
    applicationTitle = title;
  }

  public static File getHomeDirectory() {
    return homeDirectory;
  }

  /** The directory is created when it does not exist. */
  public static void setHomeDirectory(File directory) {
    directory.mkdirs();
    homeDirectory = directory;
  }

  /** Read from the home directory at the first call. */
  public static synchronized Configuration getGlobalConfiguration() {
    // setHomeDirectory must run before the first call, since the file is resolved against the home
    // directory when the configuration is built.
    if (globalConfiguration == null)
      globalConfiguration = new Configuration(GLOBAL_CONFIGURATION);
    return globalConfiguration;
  }

  /** Saves the unsaved changes of the configuration at once. */
  public static synchronized void saveAll() {
    // A configuration never read has nothing to save.
    if (globalConfiguration != null)
      globalConfiguration.save();
  }
}
