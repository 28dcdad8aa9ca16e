package pl.com.obtalor.jpalio.lang.classes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Unchanged, remote data.
 */
public class RemotePalioClassInternalData implements PalioClassInternalData, Serializable {
    private static final long serialVersionUID = -1543410737619263429L;

    /**
     * Array component class, May be {@link null}.
     */
    private RemotePalioClassInfo arrayComponent;

    /**
     * Super class. May be {@link null}.
     */
    private RemotePalioClassInfo superClass;

    /**
     * Is this class an interface.
     */
    private boolean isInterface;

    /**
     * Implemented interfaces.
     */
    private List<RemotePalioClassInfo> interfaces;

    /**
     * Implemented methods.
     */
    private Collection<RemotePalioClassMethodInfo> methods;

    /**
     * Constructor.
     *
     * @param registry main registry
     * @param localClass local class to wrap
     */
    public RemotePalioClassInternalData(RemotePalioClassRegistry registry, LocalPalioClassInfo localClass) throws PalioClassRegistryException {
        this.arrayComponent = registry.getClass(localClass.getArrayComponent());
        this.superClass = registry.getClass(localClass.getSuperClass());
        this.isInterface = localClass.isInterface();
        this.interfaces = registry.getClasses(localClass.getInterfaces());

        Collection<? extends PalioClassMethodInfo> localMethods = localClass.getMethods();
        methods = new ArrayList<RemotePalioClassMethodInfo>(localMethods.size());
        // The parent is resolved again in the remote registry so that the methods point to the
        // remote info rather than the local one.
        RemotePalioClassInfo parent = registry.getClass(localClass);
        for (PalioClassMethodInfo localMethod : localMethods) {
            // Every result and parameter class is converted to a remote info, so the whole
            // structure can be serialized without local Class objects.
            methods.add(new RemotePalioClassMethodInfo(parent, localMethod.getName(), registry.getClass(localMethod.getResultClass()),
                    registry.getClasses(localMethod.getParameters())));
        }
    }

    /**
     * Returns wrapped class ({@link null} value for remote classes).
     *
     * @return {@link null} value
     */
    public Class getWrappedClass() {
        // Always null, which makes MixedPalioClassInfo skip its reflective cross-check for remote
        // classes.
        return null;
    }

    /**
     * Returns array component class, {@link null} if there is no such.
     *
     * @return array component class or {@link null} value if there is no such
     */
    public RemotePalioClassInfo getArrayComponent() {
        return arrayComponent;
    }

    /**
     * Returns {@link true} if this class is interface.
     *
     * @return {@link true} if this class is interface
     */
    public boolean isInterface() {
        return isInterface;
    }

    /**
     * Returns super class.
     *
     * @return super class or {@link null} value
     */
    public RemotePalioClassInfo getSuperClass() {
        return superClass;
    }

    /**
     * Returns implemented interfaces.
     *
     * @return implemented interfaces
     */
    public List<RemotePalioClassInfo> getInterfaces() {
        return interfaces;
    }

    /**
     * Returns implemented methods.
     *
     * @return implemented methods
     */
    public Collection<RemotePalioClassMethodInfo> getMethods() {
        return methods;
    }
}
