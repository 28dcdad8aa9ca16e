package pl.com.obtalor.jpalio.lang.modules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registry of Java class's information for use in Jpalio language.
 *
 */
public abstract class PalioClassRegistry<C extends PalioClassInfo> {

    /**
     * Returns Palio class representing Java class of given class name.
     * The returned class has to be unique for the class name.
     * @param className Class name of requested class. Cannot be null.
     * @return Palio class or null if not found.
     * @throws pl.com.obtalor.jpalio.lang.modules.PalioClassRegistryException
     */
    public abstract C getClass(String className) throws PalioClassRegistryException;

    /**
     * Returns Palio class representing a Java class.
     * The returned class has to be unique for the java class.
     * @param aClass Java class. If null, null is returned.
     * @return Palio class representing the java class.
     * @throws pl.com.obtalor.jpalio.lang.modules.PalioClassRegistryException
     */
    public C getClass(Class aClass) throws PalioClassRegistryException {
        // Both overloads below resolve by class name, so a Java class and a Palio class with the
        // same name map to the same registry entry.
        return aClass != null ? getClass(aClass.getName()) : null;
    }

    /**
     * Returns Palio class representing the same java class.
     * The returned class has to be unique for the java class.
     * @param clazz Palio class. If null, null is returned.
     * @return Palio class representing the java class.
     * @throws pl.com.obtalor.jpalio.lang.modules.PalioClassRegistryException
     */
    public C getClass(PalioClassInfo clazz) throws PalioClassRegistryException {
        return clazz != null ? getClass(clazz.getClassName()) : null;
    }

    /**
     * Returns list of Palio class representing given Java classes.
     * The returned class has to be unique for the java classes.
     * @param classes Java classes.
     * @return List of Palio classes representing java classes.
     * @throws pl.com.obtalor.jpalio.lang.modules.PalioClassRegistryException
     */
    public List<C> getClasses(Class... classes) throws PalioClassRegistryException {
        // A null or empty array gives an immutable empty list, never null.
        if (classes == null || classes.length == 0) {
            return Collections.emptyList();
        } else if (classes.length == 1) {
            // A single element is wrapped in an immutable singleton list, so callers must not add
            // to the result in any case.
            return Collections.singletonList(getClass(classes[0]));
        } else {
            // Each element is looked up in order, so the result has the same length and order as
            // the input, and null elements stay null in place.
            List<C> result = new ArrayList<C>(classes.length);
            for (Class aClass : classes) {
                result.add(getClass(aClass));
            }
            return result;
        }
    }

    /**
     * Returns list of Palio class representing given class names.
     * The returned class has to be unique for the class names.
     * @param classes Java class names.
     * @return List of Palio classes representing Java classes.
     * @throws pl.com.obtalor.jpalio.lang.modules.PalioClassRegistryException
     */
    public List<C> getClasses(String... classes) throws PalioClassRegistryException {
        // Same shape as the Class overload: empty or null input gives an immutable empty list.
        if (classes == null || classes.length == 0) {
            return Collections.emptyList();
        } else if (classes.length == 1) {
            return Collections.singletonList(getClass(classes[0]));
        } else {
            // Output keeps input order and length; a lookup that throws aborts the whole list.
            List<C> result = new ArrayList<C>(classes.length);
            for (String className : classes) {
                result.add(getClass(className));
            }
            return result;
        }
    }

    /**
     * Returns list of Palio class representing same Java classes.
     * The returned class has to be unique for the java classes.
     * @param classes List of Palio classes.
     * @return List of Palio classes representing same Java classes.
     * @throws pl.com.obtalor.jpalio.lang.modules.PalioClassRegistryException
     */
    public List<C> getClasses(List<? extends PalioClassInfo> classes) throws PalioClassRegistryException {
        // The result has one entry per input entry, each resolved again through this registry by
        // class name.
        if (classes == null || classes.isEmpty()) {
            return Collections.emptyList();
        } else if (classes.size() == 1) {
            return Collections.singletonList(getClass(classes.get(0)));
        } else {
            List<C> result = new ArrayList<C>(classes.size());
            for (PalioClassInfo clazz : classes) {
                result.add(getClass(clazz));
            }
            return result;
        }
    }

    /**
     * Creates and returns separate data to be used in internal Palio module cache.
     * @param clazz Java class for which to create the data.
     * @return Palio class internal data.
     * @throws pl.com.obtalor.jpalio.lang.modules.PalioClassRegistryException
     */
    public abstract PalioClassInternalData createInternalData(PalioClassInfo clazz) throws PalioClassRegistryException;

}
