/*
 * Caches one LocalPalioClassInfo per class name and builds class data by local reflection.
 */
package pl.com.obtalor.jpalio.lang.modules;

import java.util.concurrent.ConcurrentHashMap;

public class LocalPalioClassRegistry extends PalioClassRegistry<LocalPalioClassInfo> {
    private final ConcurrentHashMap<String, LocalPalioClassInfo> registry
            = new ConcurrentHashMap<String, LocalPalioClassInfo>();

    /**
     * On a miss, loads the class and inserts a new info with putIfAbsent. Reading the map back
     * afterwards makes racing threads all return the instance that won. For example, two threads
     * missing "java.lang.String" at once both get the first one stored. An unloadable name throws
     * and caches nothing.
     */
    public LocalPalioClassInfo getClass(String name) throws PalioClassRegistryException {
        LocalPalioClassInfo classInfo = registry.get(name);
        if (classInfo == null) {
            try {
                registry.putIfAbsent(name, new LocalPalioClassInfo(this, Class.forName(name)));
            } catch (ClassNotFoundException e) {
                throw new PalioClassRegistryException(e);
            }
            classInfo = registry.get(name);
        }
        return classInfo;
    }

    public LocalPalioClassInternalData createInternalData(PalioClassInfo parent) throws PalioClassRegistryException {
        return new LocalPalioClassInternalData(parent);
    }
}
