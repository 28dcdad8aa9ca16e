/*
 * Builds the reflection-based description of one class. The constructor loads the class named by
 * its PalioClassInfo and resolves its component type, superclass and interfaces through that
 * info's registry. It then wraps the class's methods in name order. The getters return these
 * fields unchanged, and the object also serves as its own method comparator.
 */
package pl.com.obtalor.jpalio.lang.modules;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

class LocalPalioClassInternalData implements PalioClassInternalData, Comparator<Method> {
    private final Class aClass;
    private final PalioClassInfo arrayComponent;
    private final PalioClassInfo superClass;
    private final List<? extends PalioClassInfo> interfaces;
    private final List<PalioClassMethodInfo> methods;

    LocalPalioClassInternalData(PalioClassInfo parent) throws PalioClassRegistryException {
        try {
            // Loads the class through Class.forName; a missing class surfaces as
            // PalioClassRegistryException carrying the original cause.
            aClass = Class.forName(parent.getClassName());
        } catch (ClassNotFoundException e) {
            throw new PalioClassRegistryException(e);
        }
        arrayComponent = parent.getRegistry().getClass(aClass.getComponentType());
        superClass = parent.getRegistry().getClass(aClass.getSuperclass());
        interfaces = parent.getRegistry().getClasses(aClass.getInterfaces());
        Method[] nativeMethods = aClass.getMethods();
        // Sorting gives a stable method order, because Class.getMethods returns methods in no
        // particular order. On ties, getMatch keeps the first survivor, so this order affects its
        // choice.
        Arrays.sort(nativeMethods, this);
        methods = new ArrayList<PalioClassMethodInfo>(nativeMethods.length);
        for (Method method: nativeMethods) {
            if ((method.getModifiers() & Modifier.PUBLIC) != 0) {
                methods.add(new LocalPalioClassMethodInfo(parent, method));
            }
        }
    }

    public Class getWrappedClass() {
        return aClass;
    }

    public PalioClassInfo getArrayComponent() {
        return arrayComponent;
    }

    public boolean isInterface() {
        return aClass.isInterface();
    }

    public PalioClassInfo getSuperClass() {
        return superClass;
    }

    public List<? extends PalioClassInfo> getInterfaces() {
        return interfaces;
    }

    public List<PalioClassMethodInfo> getMethods() {
        return methods;
    }

    /**
     * Orders by name, then by the full toString signature so that overloads of one name are
     * ordered too.
     */
    public int compare(Method o1, Method o2) {
        int result = o1.getName().compareTo(o2.getName());
        if (result != 0) {
            return result;
        }
        return o1.toString().compareTo(o2.toString());
    }
}
