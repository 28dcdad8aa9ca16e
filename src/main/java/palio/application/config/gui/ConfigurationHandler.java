/*
 * Reads and writes one configuration key's value as an O, and registers listeners to its changes.
 */
package palio.application.config.gui;

import palio.application.config.ConfigurationListener;

/**
 * Typed access to one configuration key.
 */
public interface ConfigurationHandler<O> {
	O get();
	void set(O value);
	String getKey();
	void addConfigurationListener(ConfigurationListener listener);
	void removeConfigurationListener(ConfigurationListener listener);
}
