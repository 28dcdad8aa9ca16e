/*
 * Maps Java classes, class names and entries from other registries onto entries of type C.
 * Subclasses supply the name lookup and the creation of per-class internal data. Primitive types
 * are replaced by their wrapper classes, and void and null both map to null. The list helpers
 * convert element by element and return an empty or singleton list for zero or one element.
 */
package pl.com.obtalor.jpalio.lang.classes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class PalioClassRegistry<C extends PalioClassInfo> {

    /**
     * Every lookup made by this class passes false for validate.
     */
    public abstract C getClass(String className, boolean validate);

    public C getClass(Class<?> aClass) throws PalioClassRegistryException {
        if(aClass == null) {
            return null;
        }

        // Primitives share the wrapper's entry, so int.class and Integer.class resolve to the same
        // name, java.lang.Integer.
        if(aClass.isPrimitive()) {
            if(boolean.class.equals(aClass)) {
                return getClass(Boolean.class);
            } else if(char.class.equals(aClass)) {
                return getClass(Character.class);
            } else if(short.class.equals(aClass)) {
                return getClass(Short.class);
            } else if(long.class.equals(aClass)) {
                return getClass(Long.class);
            } else if(float.class.equals(aClass)) {
                return getClass(Float.class);
            } else if(double.class.equals(aClass)) {
                return getClass(Double.class);
            } else if(int.class.equals(aClass)) {
                return getClass(Integer.class);
            } else if(byte.class.equals(aClass)) {
                return getClass(Byte.class);
            } else if(void.class.equals(aClass)) {
                return null;
            }
        }

        // Class.getName gives the JVM form for arrays, such as [Ljava.lang.String;, so array
        // entries are looked up under that name.
        return getClass(aClass.getName(), false);
    }

    /**
     * Converts an entry from any registry into this one by class name.
     */
    public C getClass(PalioClassInfo clazz) throws PalioClassRegistryException {
        return clazz != null ? getClass(clazz.getClassName(), false) : null;
    }

    /**
     * The empty and singleton results are the immutable lists from Collections, and elements can
     * be null, for example for void.
     */
    public List<C> getClasses(Class<?> ... classes) throws PalioClassRegistryException {
        if(classes == null || classes.length == 0) {
            return Collections.emptyList();
        }

        if(classes.length == 1) {
            return Collections.singletonList(getClass(classes[0]));
        }

        List<C> result = new ArrayList<C>(classes.length);

        for(Class<?> aClass : classes) {
            result.add(getClass(aClass));
        }

        return result;
    }

    public List<C> getClasses(String ... classNames) throws PalioClassRegistryException {
        if(classNames == null || classNames.length == 0) {
            return Collections.emptyList();
        }

        if(classNames.length == 1) {
            return Collections.singletonList(getClass(classNames[0], false));
        }

        List<C> result = new ArrayList<C>(classNames.length);

        for(String className : classNames) {
            result.add(getClass(className, false));
        }

        return result;
    }

    public List<C> getClasses(List<? extends PalioClassInfo> clazzes) throws PalioClassRegistryException {
        if(clazzes == null || clazzes.isEmpty()) {
            return Collections.emptyList();
        }

        if(clazzes.size() == 1) {
            return Collections.singletonList(getClass(clazzes.get(0)));
        }

        List<C> result = new ArrayList<C>(clazzes.size());

        for(PalioClassInfo classInfo : clazzes) {
            result.add(getClass(classInfo));
        }

        return result;
    }

    /**
     * PalioClassInfo.getInternalData calls this while holding the entry's lock, at most once for
     * as long as the data stays reachable.
     */
    public abstract PalioClassInternalData createInternalData(PalioClassInfo parent) throws PalioClassRegistryException ;
}
