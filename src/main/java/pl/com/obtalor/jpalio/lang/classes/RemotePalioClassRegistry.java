/*
 * Caches class lookups by qualified name in a concurrent map, with a shared sentinel marking names
 * found missing so later lookups return null without another read. The subclass reads class data
 * while this registry is bound to the current thread. This lets getClassForDeserialization resolve
 * names through the same registry during that read.
 */
package pl.com.obtalor.jpalio.lang.classes;

import java.util.concurrent.ConcurrentHashMap;

public abstract class RemotePalioClassRegistry extends PalioClassRegistry<RemotePalioClassInfo> {

    private final ConcurrentHashMap<String,RemotePalioClassInfo> registry = new ConcurrentHashMap<String, RemotePalioClassInfo>();
    private final RemotePalioClassInfo NO_SUCH_CLASS = new RemotePalioClassInfo(this, null);

    /**
     * Without verify, a name is cached as found with no read; with verify, a
     * PalioClassRegistryException caches it as missing. Cached entries are never re-checked, and
     * putIfAbsent followed by get makes racing threads share whichever instance was stored first.
     */
    @Override
    public RemotePalioClassInfo getClass(String qualifiedClassName, boolean verify) {
        if(registry.containsKey(qualifiedClassName)) {
            return registry.get(qualifiedClassName) == NO_SUCH_CLASS ? null : registry.get(qualifiedClassName);
        }
        RemotePalioClassInfo remotePalioClassInfo = new RemotePalioClassInfo(this, qualifiedClassName);
        if(verify){
            try {
                remotePalioClassInfo.getInternalData();
            } catch (PalioClassRegistryException ex) {
                remotePalioClassInfo = null;
            }
        }

        if(remotePalioClassInfo == null) {
            registry.putIfAbsent(qualifiedClassName, NO_SUCH_CLASS);
            return null;
        }
        registry.putIfAbsent(qualifiedClassName, remotePalioClassInfo);
        return registry.get(qualifiedClassName);
    }

    /**
     * The finally block removes the thread binding even when the read throws, and removes it
     * rather than restoring any earlier binding.
     */
    @Override
    public RemotePalioClassInternalData createInternalData(PalioClassInfo clazz) throws PalioClassRegistryException {
        setRegistryForThread();
        try {
            return readClassInternalData(clazz.getClassName());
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

    protected abstract RemotePalioClassInternalData readClassInternalData(String qualifiedClassName) throws PalioClassRegistryException;

    private static final ThreadLocal <RemotePalioClassRegistry> registryForThread = new ThreadLocal<RemotePalioClassRegistry>();

    /**
     * Requires a registry bound to the calling thread, as inside createInternalData; otherwise
     * get() yields null and the call throws NullPointerException.
     */
    public static RemotePalioClassInfo getClassForDeserialization(String className){
         return registryForThread.get().getClass(className, false);
    }

}
