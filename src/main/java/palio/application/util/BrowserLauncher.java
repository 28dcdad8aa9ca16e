/*
 * Reads the browser path from the global configuration on every call, so a change made in the
 * preferences applies at once. When the path is empty, pages open through java.awt.Desktop;
 * otherwise the path is started as a process with the URL as its only argument. The preferences
 * editor writes that same key through a file chooser.
 */
package palio.application.util;

import java.awt.Component;
import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

import javax.swing.JLabel;

import palio.application.Home;
import palio.application.config.CommonPreferences;
import palio.application.gui.SpringUtilities;

import torn.omea.utils.JavaUtils;

/**
 * Opens pages in the browser chosen in the preferences, or else in the system's default browser.
 */
public class BrowserLauncher {

    private static final String BROWSER = "application.browser.path";

    private static String browser() {
        return Home.getGlobalConfiguration().getString(BROWSER, null);
    }

    /** Tells the user when there is no browser to open pages with. */
    public static boolean checkBrowserConfigured(Component parent) {
        // True when a path is set or the desktop can browse; only otherwise is the warning shown.
        if (!JavaUtils.isEmpty(browser())
                || Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
            return true;
        Messages.showWarningMessage(parent, CommonsLanguage.getText("browser.not-configured"));
        return false;
    }

    /**
     * The browser process is started and not waited for; Desktop throws when browsing is
     * unsupported, which checkBrowserConfigured can detect beforehand.
     */
    public static void openURL(String url) throws IOException {
        String browser = browser();
        if (JavaUtils.isEmpty(browser))
            Desktop.getDesktop().browse(URI.create(url));
        else
            new ProcessBuilder(browser, url).start();
    }

    public static CommonPreferences.AbstractConfigurationEditor createConfigurationEditor() {
        return new CommonPreferences.AbstractConfigurationEditor() {
            public String getName() {
                return CommonsLanguage.getText("browser.title");
            }

            protected Component createPane() {
                return SpringUtilities.makeCompactGrid(1, 2, 8, 8, false, false,
                        new JLabel(CommonsLanguage.getText("browser.path") + ':'),
                        CommonPreferences.fileChoose(BROWSER, "", true));
            }
        };
    }
}
