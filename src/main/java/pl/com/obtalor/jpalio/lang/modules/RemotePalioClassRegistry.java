/*
 * Caches one RemotePalioClassInfo per name and obtains class details through the subclass's
 * readClassInternalData. While a read runs, the registry is published in a thread-local so that
 * the static getClassForDeserialization can resolve names against it.
 */
package pl.com.obtalor.jpalio.lang.modules;

import java.util.concurrent.ConcurrentHashMap;

public abstract class RemotePalioClassRegistry extends PalioClassRegistry<RemotePalioClassInfo> {
	private final ConcurrentHashMap<String, RemotePalioClassInfo> registry = new ConcurrentHashMap<String, RemotePalioClassInfo>();

	@Override
	public RemotePalioClassInfo getClass(String name) {
		RemotePalioClassInfo classInfo = registry.get(name);
		if (classInfo == null) {
			registry.putIfAbsent(name, new RemotePalioClassInfo(this, name));
			classInfo = registry.get(name);
		}
		return classInfo;
	}

	@Override
	public RemotePalioClassInternalData createInternalData(PalioClassInfo parent) throws PalioClassRegistryException {
		// Set before the read and removed in finally, so lookups made during the read on this
		// thread reach this registry, and a failed read leaves no stale value behind.
		registryForThread.set(this);
		try {
			return readClassInternalData(parent.getClassName());
		} finally {
			registryForThread.remove();
		}
	}

	protected abstract RemotePalioClassInternalData readClassInternalData(String className) throws PalioClassRegistryException;

	private static final ThreadLocal<RemotePalioClassRegistry> registryForThread = new ThreadLocal<RemotePalioClassRegistry>();

	public static RemotePalioClassInfo getClassForDeserialization(String name) {
		// Works only while createInternalData is running on the calling thread; otherwise get
		// returns null and this call throws NullPointerException.
		return registryForThread.get().getClass(name);
	}
}
