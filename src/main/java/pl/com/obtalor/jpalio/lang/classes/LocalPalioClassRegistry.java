package pl.com.obtalor.jpalio.lang.classes;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of local classes' headers provider.
 */
public class LocalPalioClassRegistry extends PalioClassRegistry<LocalPalioClassInfo> {

    /**
     * Internal registry of unique entries. Stored under class name keys.
     */
    private final  ConcurrentHashMap<String, LocalPalioClassInfo> registry = new ConcurrentHashMap<String, LocalPalioClassInfo>();

    /**
     * Reference to classloader of this provider.
     */
    private final ClassLoader classLoader;

    /**
     * Reference to parent common registry. May be {@link null}.
     */
    private final LocalPalioClassRegistry parentRegistry;

    /**
     * Constructor.
     *
     * @param classLoader main classloader
     * @param parentRegistry parent registry or {@link null} if there is no parent
     */
    public LocalPalioClassRegistry(ClassLoader classLoader, LocalPalioClassRegistry parentRegistry) {
        this.classLoader = classLoader;
        this.parentRegistry = parentRegistry;
    }

    @Override
    public LocalPalioClassInfo getClass(String name, boolean verify) {
        // The parent registry is asked first and without verification, so a class it knows always
        // wins over one this loader could also load.
        if (parentRegistry != null) {
            LocalPalioClassInfo className = parentRegistry.getClass(name, false);
            if (className != null) {
                return className;
            }
        }

        LocalPalioClassInfo classInfo = registry.get(name);
        if (classInfo == null) {
            try {
                // putIfAbsent then get means that when two threads race, both return the same
                // registered instance, and the losing instance is dropped.
                registry.putIfAbsent(name, new LocalPalioClassInfo(this, Class.forName(name, true, classLoader)));
            } catch (ClassNotFoundException e) {
                // A missing class is not cached, so every later lookup of that name tries to load
                // it again.
                return null;
            }
            classInfo = registry.get(name);
        }
        return classInfo;
    }

    @Override
    public LocalPalioClassInternalData createInternalData(PalioClassInfo parent) throws PalioClassRegistryException {
        return new LocalPalioClassInternalData(classLoader, parent);
    }
}
