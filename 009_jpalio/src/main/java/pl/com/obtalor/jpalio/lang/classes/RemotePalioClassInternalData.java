/*
 * A serializable snapshot of a local class's details, re-expressed as entries of a remote
 * registry. The constructor reads everything once from the local class, which loads its internal
 * data. It copies each method's name, result class and parameter classes into remote method infos.
 * The getters return the stored values, and no Class object is kept.
 */
package pl.com.obtalor.jpalio.lang.classes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RemotePalioClassInternalData implements PalioClassInternalData, Serializable {

    /**
     * The fields define the serialized form, so both sides must agree on them and on this id.
     */
    private static final long serialVersionUID = -1543410737619263429L;

    public RemotePalioClassInternalData(RemotePalioClassRegistry registry, LocalPalioClassInfo localClass)
        throws PalioClassRegistryException
    {

        this.arrayComponent = registry.getClass(localClass.getArrayComponent());
        this.superClass = registry.getClass(localClass.getSuperClass());
        this.isInterface = localClass.isInterface();

        this.interfaces = registry.getClasses(localClass.getInterfaces());

        Collection<? extends PalioClassMethodInfo> localMethods = localClass.getMethods();
        this.methods = new ArrayList<RemotePalioClassMethodInfo>(localMethods.size());

        // The remote entry for the same class name becomes the owner of every copied method.
        RemotePalioClassInfo parent = registry.getClass(localClass);

        for(PalioClassMethodInfo localMethod : localMethods) {
            this.methods.add(new RemotePalioClassMethodInfo(
                    parent, localMethod.getName(), registry.getClass(localMethod.getResultClass()),
                    registry.getClasses(localMethod.getParameters())
            ));
        }
    }

    /**
     * The snapshot has no loaded class behind it, so callers of the shared interface get null
     * here.
     */
    public Class getWrappedClass() {
        return null;
    }

    private RemotePalioClassInfo arrayComponent;

    public RemotePalioClassInfo getArrayComponent() {
        return arrayComponent;
    }

    private boolean isInterface;

    public boolean isInterface() {
        return isInterface;
    }

    private RemotePalioClassInfo superClass;

    public RemotePalioClassInfo getSuperClass() {
        return superClass;
    }

    private List<RemotePalioClassInfo> interfaces;

    public List<RemotePalioClassInfo> getInterfaces() {
        return interfaces;
    }

    private Collection<RemotePalioClassMethodInfo> methods;

    public Collection<RemotePalioClassMethodInfo> getMethods() {
        return methods;
    }
}
