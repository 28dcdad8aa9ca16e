/*
 * Binds one configuration key to a typed value. The constructor fixes the shared Configuration and
 * key, and listener registration is forwarded to that Configuration scoped to the key, so
 * subclasses only have to supply reading and writing of the value.
 */
package palio.application.config.gui;

import palio.application.config.Configuration;
import palio.application.config.ConfigurationListener;

public abstract class AbstractConfigurationHandler<O> implements ConfigurationHandler<O>
{
	protected final Configuration configuration;
	protected final String key;
	
	public AbstractConfigurationHandler(Configuration configuration, String key)
	{
		this.configuration = configuration;
		this.key = key;
	}
	public void addConfigurationListener(ConfigurationListener listener)
	{
		configuration.addConfigurationListener(key,listener);	
	}
	public void removeConfigurationListener(ConfigurationListener listener)
	{
		configuration.removeConfigurationListener(key,listener);
	}
	public String getKey()
	{
		return key;
	}
}
