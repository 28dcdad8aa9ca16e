/*
 * Hands out one MixedPalioClassInfo per class name without loading anything up front. When a
 * class's details are first needed, it decides whether to read them locally or ask the remote
 * registry.
 */
package pl.com.obtalor.jpalio.lang.modules;

import java.util.concurrent.ConcurrentHashMap;

public class MixedPalioClassRegistry extends PalioClassRegistry<MixedPalioClassInfo> {
	//
	// private fields
	//
	private final ClassLoader classLoader;
	private final RemotePalioClassRegistry remoteRegistry;

	//
	// constructors
	//
	public MixedPalioClassRegistry(ClassLoader classLoader, RemotePalioClassRegistry remoteRegistry) {
		this.classLoader = classLoader;
		this.remoteRegistry = remoteRegistry;
	}

	private final ConcurrentHashMap<String, MixedPalioClassInfo> registry = new ConcurrentHashMap<String, MixedPalioClassInfo>();

	//
	// public methods
	//
	@Override
	public MixedPalioClassInfo getClass(String name) throws PalioClassRegistryException {
		MixedPalioClassInfo classInfo = registry.get(name);
		if (classInfo == null) {
			// Creation never loads the class, so unknown names still get an info object, and the
			// re-read makes racing threads share one instance.
			registry.putIfAbsent(name, new MixedPalioClassInfo(this, name));
			classInfo = registry.get(name);
		}
		return classInfo;
	}

	@Override
	public PalioClassInternalData createInternalData(PalioClassInfo parent) throws PalioClassRegistryException {
		try {
			// This probe load decides the source: if the local loader finds the class, reflective
			// data is built locally; ClassNotFoundException sends the request to the remote
			// registry instead.
			Class.forName(parent.getClassName(), true, classLoader);
			return new LocalPalioClassInternalData(classLoader, parent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return remoteRegistry.createInternalData(parent);
		}
	}
}
