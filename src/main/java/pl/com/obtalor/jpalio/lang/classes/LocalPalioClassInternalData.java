package pl.com.obtalor.jpalio.lang.classes;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Auxiliary class used to keep internal class data.
 */
class LocalPalioClassInternalData implements PalioClassInternalData, Comparator<Method> {

    /**
     * Wrapped class.
     */
    private final Class aClass;

    /**
     * Array component if it exists.
     */
    private final PalioClassInfo arrayComponent;

    /**
     * Super class if it exists.
     */
    private final PalioClassInfo superClass;

    /**
     * All implemented interfaces.
     */
    private final List<? extends PalioClassInfo> interfaces;

    /**
     * All methods.
     */
    private final List<PalioClassMethodInfo> methods;

    /**
     * Constructor.
     *
     * @param classLoader main classloader
     * @param parent parent class info (for registry purposes mostly)
     * @throws PalioClassRegistryException on any exception from 'headers' querying
     */
    LocalPalioClassInternalData(ClassLoader classLoader, PalioClassInfo parent) throws PalioClassRegistryException {
        try {
            aClass = Class.forName(parent.getClassName(), true, classLoader);
        } catch (ClassNotFoundException e) {
            throw new PalioClassRegistryException(e);
        }

        // A null component type, superclass or interface list resolves through the registry to
        // null or empty, so non-arrays, interfaces and Object need no special case.
        arrayComponent = parent.getRegistry().getClass(aClass.getComponentType());
        superClass = parent.getRegistry().getClass(aClass.getSuperclass());
        interfaces = parent.getRegistry().getClasses(aClass.getInterfaces());

        Method[] nativeMethods = aClass.getMethods();
        // Sorting uses this instance as the comparator; getMethods order is unspecified, so
        // without it the method order, and the first match picked by getMatch, could vary.
        Arrays.sort(nativeMethods, this);
        methods = new ArrayList<PalioClassMethodInfo>(nativeMethods.length);
        for (Method method: nativeMethods) {
            // getMethods already returns only public members, so this filter passes every entry;
            // it only guards the list contents if the source of methods changes.
            if ((method.getModifiers() & Modifier.PUBLIC) != 0) {
                methods.add(new LocalPalioClassMethodInfo(parent, method));
            }
        }
    }

    /**
     * Returns wrapped class.
     *
     * @return wrapped class
     */
    public Class getWrappedClass() {
        return aClass;
    }

    /**
     * Returns array component.
     *
     * @return array component or {@link null} value
     */
    public PalioClassInfo getArrayComponent() {
        return arrayComponent;
    }

    /**
     * Returns {@link true} for interface, otherwise - {@link false}.
     *
     * @return {@link true} value for interface
     */
    public boolean isInterface() {
        return aClass.isInterface();
    }

    /**
     * Returns super class.
     *
     * @return super class or {@link null} value
     */
    public PalioClassInfo getSuperClass() {
        return superClass;
    }

    /**
     * Returns all implemented interfaces.
     *
     * @return all implemented interfaces (may be empty)
     */
    public List<? extends PalioClassInfo> getInterfaces() {
        return interfaces;
    }

    /**
     * Returns all implemented methods.
     *
     * @return all methods (may be empty)
     */
    public List<PalioClassMethodInfo> getMethods() {
        return methods;
    }

    /**
     * Orders methods by name, then by full signature text, so overloads sit together and the
     * method list has the same order on every run and every JVM.
     */
    public int compare(Method o1, Method o2) {
        int result = o1.getName().compareTo(o2.getName());
        if (result != 0) {
            return result;
        }
        return o1.toString().compareTo(o2.toString());
    }
}
