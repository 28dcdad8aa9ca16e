/*
 * Copies a local class description into a serializable form in which every class reference is a
 * RemotePalioClassInfo from the given registry. The constructor maps the array component,
 * superclass, interfaces, each method's result class and each method's parameter classes through
 * the registry by class name. After construction the object only returns the stored values.
 */
package pl.com.obtalor.jpalio.lang.modules;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Internal data of class used in modules cache.
 *
 */
public class RemotePalioClassInternalData implements PalioClassInternalData, Serializable {

    private RemotePalioClassInfo arrayComponent;

    private RemotePalioClassInfo superClass;

    private boolean isInterface;

    private List<RemotePalioClassInfo> interfaces;

    private Collection<RemotePalioClassMethodInfo> methods;

    public RemotePalioClassInternalData(RemotePalioClassRegistry registry, LocalPalioClassInfo localClass) throws PalioClassRegistryException {
        // A null array component or superclass stays null, because getClass returns null for null
        // input.
        this.arrayComponent = registry.getClass(localClass.getArrayComponent());
        this.superClass = registry.getClass(localClass.getSuperClass());
        this.isInterface = localClass.isInterface();
        // Empty or null interfaces give an immutable empty list, and exactly one interface gives a
        // singleton list.
        this.interfaces = registry.getClasses(localClass.getInterfaces());
        Collection<? extends PalioClassMethodInfo> localMethods = localClass.getMethods();
        methods = new ArrayList<RemotePalioClassMethodInfo>(localMethods.size());
        // Every method gets this same parent object, which is the registry's unique instance for
        // this class's name.
        final RemotePalioClassInfo parent = registry.getClass(localClass);
        for (PalioClassMethodInfo localMethod : localMethods) {
            methods.add(new RemotePalioClassMethodInfo(parent, localMethod.getName(),
                    registry.getClass(localMethod.getResultClass()), registry.getClasses(localMethod.getParameters())));
        }
    }

    @Override
    public Class getWrappedClass() {
        // Always null, since only class names are kept here and not loaded Java classes.
        return null;
    }

    @Override
    public RemotePalioClassInfo getArrayComponent() {
        return arrayComponent;
    }

    @Override
    public boolean isInterface() {
        return isInterface;
    }

    @Override
    public RemotePalioClassInfo getSuperClass() {
        return superClass;
    }

    @Override
    public List<RemotePalioClassInfo> getInterfaces() {
        return interfaces;
    }

    @Override
    public Collection<RemotePalioClassMethodInfo> getMethods() {
        return methods;
    }

}
