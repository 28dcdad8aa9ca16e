package pl.com.obtalor.jpalio.lang.classes.palio;

import java.util.concurrent.ConcurrentHashMap;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;

/**
 * Implementation of {@link PalioClassRegistry} used whenever
 * user application is working with local version of palio.jar
 * but it needs also to access remote Palio server as well,
 * for instance when local palio.jar uses remote classes.
 * 
 * @see PalioClassInfo
 */
public class MixedPalioClassRegistry extends PalioClassRegistry<MixedPalioClassInfo> {

	private final ClassLoader classLoader;
	private final RemotePalioClassRegistry remoteRegistry;

	public MixedPalioClassRegistry(ClassLoader classLoader, RemotePalioClassRegistry remoteRegistry) {
		this.classLoader = classLoader;
		this.remoteRegistry = remoteRegistry;
	}

	private final ConcurrentHashMap<String, MixedPalioClassInfo> registry = new ConcurrentHashMap<String, MixedPalioClassInfo>();
	/**
	 * Marker stored for names that failed verification, since ConcurrentHashMap cannot hold null
	 * values.
	 */
	private final MixedPalioClassInfo NO_SUCH_CLASS = new MixedPalioClassInfo(this, null);

	@Override
	public MixedPalioClassInfo getClass(String name, boolean verify) {
		assert name != null : "Class name should not be null";
		// Both lookups can see different values under concurrent writes; an unverified entry may
		// also be replaced by the marker when a later verified lookup fails.
		if (registry.containsKey(name)) {
			if (registry.get(name) == NO_SUCH_CLASS) {
				return null;
			}
			if (verify) {
				MixedPalioClassInfo cached = registry.get(name);
				try {
					cached.getInternalData();
				} catch (ModelClassRegistryException e) {
					registry.replace(name, cached, NO_SUCH_CLASS);
					return null;
				}
			}
			return registry.get(name);
		}
		MixedPalioClassInfo mixedPalioClassInfo = new MixedPalioClassInfo(this, name);
		// Without verify the info is cached unchecked, and later access may throw
		// ModelClassRegistryException.
		if (verify) {
			try {
				mixedPalioClassInfo.getInternalData();
			} catch (ModelClassRegistryException e) {
				mixedPalioClassInfo = null;
			}
		}
		if (mixedPalioClassInfo == null) {
			registry.putIfAbsent(name,
					NO_SUCH_CLASS);
			return null;
		}

		registry.putIfAbsent(name, mixedPalioClassInfo);
		// Re-reading returns whichever instance won the race, so all callers share one.
		return registry.get(name);
	}

	@Override
	public PalioClassInternalData createInternalData(PalioClassInfo parent)
			throws ModelClassRegistryException {
		try {
			// Used only as a probe; if it succeeds the class is loaded again by the local data.
			Class.forName(parent.getClassName(), true, classLoader);
			// There is locally known Java class. Use ones instead
			// of reflection on remote system
			return new LocalPalioClassInternalData(classLoader, parent);
		} catch (ClassNotFoundException e) {
			// There is no such class in locally running Java
			return remoteRegistry.createInternalData(parent);
		}
	}

}
