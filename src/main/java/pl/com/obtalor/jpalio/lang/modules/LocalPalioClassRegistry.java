/*
 * Maps class names to cached LocalPalioClassInfo objects. It asks the parent registry first and
 * falls back to its own class loader only when the parent throws.
 */
package pl.com.obtalor.jpalio.lang.modules;

import java.util.concurrent.ConcurrentHashMap;

public class LocalPalioClassRegistry extends PalioClassRegistry<LocalPalioClassInfo> {
	private final ConcurrentHashMap<String, LocalPalioClassInfo> registry = new ConcurrentHashMap<String, LocalPalioClassInfo>();

	private final ClassLoader classLoader;
	private final LocalPalioClassRegistry parentRegistry;

	//
	// Constructors
	// 
	public LocalPalioClassRegistry(ClassLoader classLoader, LocalPalioClassRegistry parentRegistry) {
		this.classLoader = classLoader;
		this.parentRegistry = parentRegistry;
	}

	@Override
	public LocalPalioClassInfo getClass(String name) throws PalioClassRegistryException {
		// check for parent
		if (parentRegistry != null) {
			// Any exception from the parent, including a class it cannot find, is swallowed so the
			// lookup continues in this registry.
			try {
				// return class from parent
				return parentRegistry.getClass(name);
			} catch (PalioClassRegistryException ex) {
				// fall thru
			}
		}

		// check for class in local registry
		LocalPalioClassInfo classInfo = registry.get(name);
		if (classInfo == null) {
			try {
				// Racing threads may each build an info for the same name; putIfAbsent keeps the
				// first one, and the re-read below hands that single stored instance to every
				// caller.
				registry.putIfAbsent(name, new LocalPalioClassInfo(this, Class.forName(name, true, classLoader)));
			} catch (ClassNotFoundException e) {
				throw new PalioClassRegistryException(e);
			}
			classInfo = registry.get(name);
		}
		return classInfo;
	}

	@Override
	public LocalPalioClassInternalData createInternalData(PalioClassInfo parent) throws PalioClassRegistryException {
		// Internal data is always built with this registry's own class loader, not the parent's.
		return new LocalPalioClassInternalData(classLoader, parent);
	}
}
