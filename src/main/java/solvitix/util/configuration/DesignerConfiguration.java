package solvitix.util.configuration;

import palio.application.Home;
import palio.application.config.gui.ConfigurationBooleanHandler;

/**
 * The designer's switches kept in the global configuration of the home directory. The keys of the
 * object-tabs switches are also the texts of their check boxes.
 */
public class DesignerConfiguration {

    /**
     * Holds static factories only and is never instantiated.
     */
    private DesignerConfiguration() {
    }

    /**
     * Each call builds a new handler over the global configuration, and the switch reads as off
     * while its key is unset.
     */
    public static ConfigurationBooleanHandler shortCodeInTabs() {
        return new ConfigurationBooleanHandler(Home.getGlobalConfiguration(), "object-tabs.short-code-in-tabs", false);
    }

    public static ConfigurationBooleanHandler shortCodeInTree() {
        return new ConfigurationBooleanHandler(Home.getGlobalConfiguration(), "object-tabs.short-code-in-tree", false);
    }

    public static ConfigurationBooleanHandler codePriority() {
        return new ConfigurationBooleanHandler(Home.getGlobalConfiguration(), "application.navigator.code-priority", false);
    }

    public static ConfigurationBooleanHandler schemaShowOlderVersions() {
        return new ConfigurationBooleanHandler(Home.getGlobalConfiguration(), "application.schema.show-older-versions", false);
    }
}
