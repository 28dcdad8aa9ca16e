package pl.com.obtalor.jpalio.lang.classes.palio;

import java.io.Serializable;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;

/**
 * Implementation of {@link PalioClassInfo} that can be used in remote
 * communication with PalIO server. Locally it should be used mainly
 * by remote registry.
 * 
 * @see PalioClassRegistry
 */
public class RemotePalioClassInfo extends PalioClassInfo
	implements Serializable {

	private static final long serialVersionUID = -8643111711542214820L;
	private final transient RemotePalioClassRegistry registry;
	private final String className;

	public RemotePalioClassInfo(RemotePalioClassRegistry registry, String className) {
		this.registry = registry;
		this.className = className;
	}

	@Override
	public String getClassName() {
		return className;
	}

	@Override
	public RemotePalioClassRegistry getRegistry() {
		return registry;
	}

	/**
	 * Swaps the deserialized copy for the registry instance, so the transient registry field is
	 * filled.
	 */
	protected Object readResolve() throws ModelClassRegistryException {
		return RemotePalioClassRegistry.getClassForDeserialization(className);
	}

}
