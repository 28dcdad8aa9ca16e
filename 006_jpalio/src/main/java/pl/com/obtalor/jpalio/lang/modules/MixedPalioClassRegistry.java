/*
 * Hands out name-only class infos. When a class's data is first needed, it decides whether to
 * describe that class by local reflection or through the remote registry given at construction.
 */
package pl.com.obtalor.jpalio.lang.modules;

import java.util.concurrent.ConcurrentHashMap;

public class MixedPalioClassRegistry extends PalioClassRegistry<MixedPalioClassInfo> {
    private final RemotePalioClassRegistry remoteRegistry;

    public MixedPalioClassRegistry(RemotePalioClassRegistry remoteRegistry) {
        this.remoteRegistry = remoteRegistry;
    }

    private final ConcurrentHashMap<String, MixedPalioClassInfo> registry
            = new ConcurrentHashMap<String, MixedPalioClassInfo>();

    /**
     * Unlike the local registry, this loads no class, so any name yields an info. putIfAbsent
     * followed by a re-read keeps one shared instance per name when threads race.
     */
    public MixedPalioClassInfo getClass(String name) throws PalioClassRegistryException {
        MixedPalioClassInfo classInfo = registry.get(name);
        if (classInfo == null) {
            registry.putIfAbsent(name, new MixedPalioClassInfo(this, name));
            classInfo = registry.get(name);
        }
        return classInfo;
    }

    public PalioClassInternalData createInternalData(PalioClassInfo parent) throws PalioClassRegistryException {
        try {
            // locally loadable classes are described by reflection, others by the remote registry
            Class.forName(parent.getClassName());
            return new LocalPalioClassInternalData(parent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return remoteRegistry.createInternalData(parent);
        }
    }
}
