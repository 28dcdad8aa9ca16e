/*
 * Class info known only by its name and linked to the registry that made it; the registry link is
 * transient and is not serialized.
 */
package pl.com.obtalor.jpalio.lang.modules;

import java.io.Serializable;

public class RemotePalioClassInfo extends PalioClassInfo implements Serializable {

    private final transient RemotePalioClassRegistry registry;

    private final String className;

    public RemotePalioClassInfo(RemotePalioClassRegistry registry, String className) {
        this.registry = registry;
        this.className = className;
    }

    @Override
    public String getClassName() {
        return className;
    }

    @Override
    public RemotePalioClassRegistry getRegistry() {
        return registry;
    }

    /**
     * Swaps a deserialized copy for the instance held by the thread's bound registry, keeping one
     * object per name.
     */
    protected Object readResolve() throws PalioClassRegistryException {
        return RemotePalioClassRegistry.getClassForDeserialization(className);
    }

}
