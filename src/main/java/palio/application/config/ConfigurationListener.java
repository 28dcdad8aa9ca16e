package palio.application.config;

/**
 * Told of changes of a configuration element and of every element below it.
 */
public interface ConfigurationListener {
	void contentChanged(Configuration.Element element);
	/**
	 * The first argument is the direct parent, which may lie below the listened element.
	 */
	void childAdded(Configuration.Element element, Configuration.Element child);
	void childRemoved(Configuration.Element element, Configuration.Element removed);
}
