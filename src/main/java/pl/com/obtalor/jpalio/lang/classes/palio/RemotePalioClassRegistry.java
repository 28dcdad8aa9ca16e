/*
 * Caches RemotePalioClassInfo objects by class name. Names that fail the check are stored under a
 * sentinel, so later lookups return null at once without a new check. The class data itself is
 * read by a subclass through readClassInternalData while this registry is bound to the current
 * thread, which lets getClassForDeserialization resolve class names during that read. The cache is
 * a ConcurrentHashMap filled with putIfAbsent, so when two threads race on one name, the entry
 * stored first wins.
 */
package pl.com.obtalor.jpalio.lang.classes.palio;

import java.util.concurrent.ConcurrentHashMap;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;

public abstract class RemotePalioClassRegistry extends PalioClassRegistry<RemotePalioClassInfo> {

	private final ConcurrentHashMap<String, RemotePalioClassInfo> registry = new ConcurrentHashMap<String, RemotePalioClassInfo>();
	/**
	 * Sentinel for rejected names, matched by identity and never handed to callers.
	 */
	private final RemotePalioClassInfo NO_SUCH_CLASS = new RemotePalioClassInfo(this, null);

	@Override
	public RemotePalioClassInfo getClass(String className, boolean doCheck) {

		RemotePalioClassInfo remotePalioClassInfo = null;

		if (this.registry.containsKey(className)) {
			if (this.registry.get(className) == NO_SUCH_CLASS) {
				return null;
			} else {
				return this.registry.get(className);
			}
		}

		remotePalioClassInfo = new RemotePalioClassInfo(this, className);
		// With doCheck false the info is cached without reading its data, so no name is rejected
		// at this point.
		if (doCheck) {
			try {
				remotePalioClassInfo.getInternalData();
			} catch (ModelClassRegistryException ex) {
				remotePalioClassInfo = null;
			}
		}
		if (remotePalioClassInfo == null) {
			registry.putIfAbsent(className, NO_SUCH_CLASS);
			return null;
		}
		// Returning the stored value rather than the new object means that a racing caller gets
		// the instance another thread stored first.
		registry.putIfAbsent(className, remotePalioClassInfo);
		return registry.get(className);
	}

	@Override
	public RemotePalioClassInternalData createInternalData(PalioClassInfo me)
			throws ModelClassRegistryException {
		// The binding is removed in finally, so a failed read does not leave this registry
		// attached to the thread.
		this.setRegistryForThread();
		try {
			return this.readClassInternalData(me.getClassName());
		} finally {
			unsetRegistryForThread();
		}
	}

	public void setRegistryForThread() {
		registryForThread.set(this);
	}

	public static void unsetRegistryForThread() {
		registryForThread.remove();
	}

	protected abstract RemotePalioClassInternalData readClassInternalData(String palioClassName)
			throws ModelClassRegistryException;

	private final static ThreadLocal<RemotePalioClassRegistry> registryForThread =  new ThreadLocal<RemotePalioClassRegistry>();

	/**
	 * Works only inside setRegistryForThread on the same thread, as during createInternalData.
	 * Otherwise get() yields null and the call throws NullPointerException.
	 */
	public static RemotePalioClassInfo getClassForDeserialization(String name) {
		return registryForThread.get().getClass(name, false);
	}
}
