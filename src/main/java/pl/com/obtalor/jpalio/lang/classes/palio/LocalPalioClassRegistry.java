package pl.com.obtalor.jpalio.lang.classes.palio;

import java.util.concurrent.ConcurrentHashMap;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;

/**
 * Implementation of {@link PalioClassRegistry} used whenever
 * user application is working with local version of palio.jar
 * and no PalIO server is used.
 * Returned class information always refers to a real Java
 * {@link Class}; <code>null</code> is returned when the class
 * cannot be loaded.
 */
public class LocalPalioClassRegistry extends PalioClassRegistry<LocalPalioClassInfo> {

	private final ConcurrentHashMap<String, LocalPalioClassInfo> registry = new ConcurrentHashMap<String, LocalPalioClassInfo>();
	private final ClassLoader classLoader;
	private final LocalPalioClassRegistry parentRegistry;

	/**
	 * 
	 * @param classLoader - Java classloader to be used
	 * @param parentRegistry - registry asked first for requested classes
	 */
	public LocalPalioClassRegistry(ClassLoader classLoader, LocalPalioClassRegistry parentRegistry) {
		this.classLoader = classLoader;
		this.parentRegistry = parentRegistry;
	}

	@Override
	public LocalPalioClassInfo getClass(String name, boolean verify) {
		// The parent registry is asked first, so a class it knows is shared and never loaded
		// through this loader.
		if (parentRegistry != null) {
			LocalPalioClassInfo parentClassInfo = parentRegistry.getClass(name, false);
			if (parentClassInfo != null) {
				return parentClassInfo;
			}
		}
		
		LocalPalioClassInfo classInfo = registry.get(name);
		if (classInfo == null) {
			try {
				// putIfAbsent with a re-read means two racing threads both end up returning the
				// single stored instance.
				registry.putIfAbsent(name,
						new LocalPalioClassInfo(this, Class.forName(name, true, classLoader)));
			} catch (ClassNotFoundException e) {
				// Missing classes are not cached, so each later request retries the load.
				return null;
			}
			classInfo = registry.get(name);
		}
		return classInfo;
	}

	@Override
	public LocalPalioClassInternalData createInternalData(PalioClassInfo parent)
			throws ModelClassRegistryException {
		return new LocalPalioClassInternalData(classLoader, parent);
	}

}
