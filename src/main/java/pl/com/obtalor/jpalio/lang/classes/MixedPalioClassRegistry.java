/*
 * Maps class names to MixedPalioClassInfo objects cached per name in a ConcurrentHashMap, where
 * the NO_SUCH_CLASS marker records names found missing so later lookups return null without
 * retrying. Header data is built lazily: PalioClassInfo.getInternalData calls createInternalData,
 * which uses local reflection when the classloader finds the class and asks the remote registry
 * otherwise.
 */
package pl.com.obtalor.jpalio.lang.classes;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of local and remote classes' headers providers.
 */
public class MixedPalioClassRegistry extends PalioClassRegistry<MixedPalioClassInfo> {

    /**
     * Reference to classloader of this provider.
     */
    private final ClassLoader classLoader;


    /**
     * Reference to remote registry.
     */
    private final RemotePalioClassRegistry remoteRegistry;

    /**
     * Constructor.
     *
     * @param classLoader main classloader
     * @param remoteRegistry remote registry
     */
    public MixedPalioClassRegistry(ClassLoader classLoader, RemotePalioClassRegistry remoteRegistry) {
        this.classLoader = classLoader;
        this.remoteRegistry = remoteRegistry;
    }

    /**
     * Registry of class infos.
     */
    private final ConcurrentHashMap<String, MixedPalioClassInfo> registry = new ConcurrentHashMap<String, MixedPalioClassInfo>();

    /**
     * Used to indicate no such class after verification.
     */
    private final MixedPalioClassInfo NO_SUCH_CLASS = new MixedPalioClassInfo(this, null);

    @Override
    public MixedPalioClassInfo getClass(String name, boolean verify) {
        assert name != null: "Class name should not be null";

        // A stored marker yields null whatever verify is; a name first stored without verification
        // can still be marked missing by a later verifying call.
        if (registry.containsKey(name)) {
            if (registry.get(name) == NO_SUCH_CLASS) {
                return null;
            }
            if (verify) {
                MixedPalioClassInfo cached = registry.get(name);
                try {
                    cached.getInternalData();
                } catch (PalioClassRegistryException e) {
                    // replace succeeds only if the entry is still this cached object, so a
                    // concurrent change to the entry is kept.
                    registry.replace(name, cached, NO_SUCH_CLASS);
                    return null;
                }
            }
            return registry.get(name);
        } else {
            MixedPalioClassInfo mixedPalioClassInfo = new MixedPalioClassInfo(this, name);
            if (verify) {
                try {
                    mixedPalioClassInfo.getInternalData();
                } catch (PalioClassRegistryException e) {
                    mixedPalioClassInfo = null;
                }
            }
            if (mixedPalioClassInfo == null) {
                // putIfAbsent leaves an entry stored by another thread in place, but this call
                // still returns null.
                registry.putIfAbsent(name, NO_SUCH_CLASS);
                return null;
            } else {
                registry.putIfAbsent(name, mixedPalioClassInfo);
                // The map is read again so that concurrent callers all get the instance that was
                // stored first.
                return registry.get(name);
            }
        }
    }

    @Override
    public PalioClassInternalData createInternalData(PalioClassInfo parent) throws PalioClassRegistryException {
        try {
            // This load is only a probe; a ClassNotFoundException sends the lookup to the remote
            // registry instead.
            Class.forName(parent.getClassName(), true, classLoader);
            return new LocalPalioClassInternalData(classLoader, parent);
        } catch (ClassNotFoundException e) {
            return remoteRegistry.createInternalData(parent);
        }
    }
}
