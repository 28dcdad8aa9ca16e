package pl.com.obtalor.jpalio.lang.classes;

import java.io.Serializable;

/**
 * Unvarying remote palio class info.
 */
public class RemotePalioClassInfo extends PalioClassInfo implements Serializable {
    
    private static final long serialVersionUID = -8643111711542214820L;

    /**
     * Reference to main registry.
     */
    private final transient RemotePalioClassRegistry registry;

    /**
     * Used to query for same class in remote registry.
     */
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
     * Returns same class in current registry.
     * 
     * @return same class in current registry
     * @throws PalioClassRegistryException on any exception from headers querying
     */
    protected Object readResolve() throws PalioClassRegistryException {
        // Resolved by name, so a deserialized info refers to the receiver's registered instance
        // and equal names keep their identity.
        return RemotePalioClassRegistry.getClassForDeserialization(className);
    }
}
