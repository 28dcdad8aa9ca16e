/*
 * Keeps one RemotePalioClassInfo per class name and loads each class's internal data through the
 * subclass's readClassInternalData. While that read runs, this registry is bound to the current
 * thread, so class infos deserialized during the read resolve to this registry's instances.
 */
package pl.com.obtalor.jpalio.lang.modules;

import java.util.concurrent.ConcurrentHashMap;

public abstract class RemotePalioClassRegistry extends PalioClassRegistry<RemotePalioClassInfo> {

    private final ConcurrentHashMap<String, RemotePalioClassInfo> registry = new ConcurrentHashMap<String, RemotePalioClassInfo>();

    @Override
    public RemotePalioClassInfo getClass(String name) {
        RemotePalioClassInfo classInfo = registry.get(name);
        if (classInfo == null) {
            // putIfAbsent followed by a second get means threads racing on one name all return the
            // single instance that won the insert.
            registry.putIfAbsent(name, new RemotePalioClassInfo(this, name));
            classInfo = registry.get(name);
        }
        return classInfo;
    }

    @Override
    public RemotePalioClassInternalData createInternalData(PalioClassInfo parent) throws PalioClassRegistryException {
        registryForThread.set(this);
        try {
            return this.readClassInternalData(parent.getClassName());
        } finally {
            // Cleared in finally so the binding does not stay on the thread after the read, even
            // when it throws.
            registryForThread.remove();
        }
    }

    protected abstract RemotePalioClassInternalData readClassInternalData(String className);

    private static final ThreadLocal<RemotePalioClassRegistry> registryForThread = new ThreadLocal<RemotePalioClassRegistry>();

    public static RemotePalioClassInfo getClassForDeserialization(String name) {
        return registryForThread.get().getClass(name);
    }

}
