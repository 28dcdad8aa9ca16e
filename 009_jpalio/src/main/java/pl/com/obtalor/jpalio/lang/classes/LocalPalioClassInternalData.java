/*
 * Loads a class by name through the given class loader, running its static initializers, and
 * eagerly records its array component, superclass and interfaces as registry entries, together
 * with its public methods sorted by name and then by full signature. The instance is also the
 * comparator for that sort. The getters only return values fixed in the constructor.
 */
package pl.com.obtalor.jpalio.lang.classes;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class LocalPalioClassInternalData implements PalioClassInternalData, Comparator<Method> {

    private final Class aClass;

    private final PalioClassInfo arrayComponent;

    private final PalioClassInfo superClass;

    private final List<? extends PalioClassInfo> interfaces;

    private final List<PalioClassMethodInfo> methods;

    LocalPalioClassInternalData(ClassLoader classLoader, PalioClassInfo parent)
        throws PalioClassRegistryException
    {

        try {
            // The true argument initializes the class, so its static initializers run here, once
            // per class loader, before any detail is read.
            aClass = Class.forName(parent.getClassName(), true, classLoader);
        } catch (ClassNotFoundException e) {
            throw new PalioClassRegistryException(e);
        }

        // getComponentType and getSuperclass give null for non-arrays, interfaces, Object and
        // primitives, and the registry maps null to null, so these fields are null in those cases.
        arrayComponent = parent.getRegistry().getClass(aClass.getComponentType());
        superClass = parent.getRegistry().getClass(aClass.getSuperclass());

        interfaces = parent.getRegistry().getClasses(aClass.getInterfaces());

        // methods ordered by name, then by full signature
        Method[] nativeMethods = aClass.getMethods();
        // Passing this before construction ends works because compare reads no fields.
        Arrays.sort(nativeMethods, this);
        methods = new ArrayList<PalioClassMethodInfo>(nativeMethods.length);

        for(Method method : nativeMethods) {
            // Only methods with the PUBLIC modifier bit get an entry, and each entry has the
            // owning class info as parent.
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
     * Ties on name are broken by Method.toString, which includes the modifiers, return type,
     * declaring class and parameter types, so overloads such as foo(int) and foo(String) get a
     * stable order.
     */
    public int compare(java.lang.reflect.Method o1, java.lang.reflect.Method o2) {
        int result = o1.getName().compareTo(o2.getName());

        if(result != 0) {
            return result;
        }

        return o1.toString().compareTo(o2.toString());
    }
}
