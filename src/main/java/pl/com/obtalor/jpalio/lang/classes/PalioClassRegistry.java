package pl.com.obtalor.jpalio.lang.classes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class registry and provider.
 */
public abstract class PalioClassRegistry<C extends PalioClassInfo> {

    /**
     * Return class with given name. Method does not throw exception if there is no such class, in this case {@link null} is returned.
     *
     * @param name name in question
     * @param verify {@link true} if class should be verified
     * @return class information or {@link null} if there is no such class
     */
    public abstract C getClass(String name, boolean verify);

    /**
     * Return class info about given class.
     *
     * @param aClass class in question
     * @throws PalioClassRegistryException on exception from headers querying
     */
    public C getClass(Class aClass) throws PalioClassRegistryException {
        if (aClass == null) {
            return null;
        }

        // Primitive types become their wrapper classes, so int and Integer resolve to one entry;
        // void has no wrapper and gives null.
        if (aClass.isPrimitive()) {
            if (boolean.class.equals(aClass)) {
                return getClass(Boolean.class);
            } else if (char.class.equals(aClass)) {
                return getClass(Character.class);
            } else if (short.class.equals(aClass)) {
                return getClass(Short.class);
            } else if (long.class.equals(aClass)) {
                return getClass(Long.class);
            } else if (float.class.equals(aClass)) {
                return getClass(Float.class);
            } else if (double.class.equals(aClass)) {
                return getClass(Double.class);
            } else if (int.class.equals(aClass)) {
                return getClass(Integer.class);
            } else if (byte.class.equals(aClass)) {
                return getClass(Byte.class);
            } else if (void.class.equals(aClass)) {
                return null;
            }
        }
        // Arrays arrive here by their binary name, such as "[Ljava.lang.String;", which
        // Class.forName accepts.
        return getClass(aClass.getName(), false);
    }

    /**
     * Return given class.
     *
     * @param clazz class in question
     * @return given clazz.
     */
    public C getClass(PalioClassInfo clazz) throws PalioClassRegistryException {
        return (clazz != null) ? this.getClass(clazz.getClassName(), false) : null;
    }

    /**
     * Return class information for given classes.
     *
     * @param classes classes in question
     * @return class information for given classes
     * @throws PalioClassRegistryException on any problems
     */
    public List<C> getClasses(Class...classes) throws PalioClassRegistryException {
        if ((classes == null) || (classes.length == 0)) {
            return Collections.emptyList();
        } else if (classes.length == 1) {
            // The one- and zero-element paths return immutable lists; callers must not modify any
            // result of getClasses.
            return Collections.singletonList(getClass(classes[0]));
        } else {
            List<C> result = new ArrayList<C>(classes.length);

            for (Class name : classes) {
                result.add(getClass(name));
            }

            return result;
        }
    }

    /**
     * Return class information for given names.
     *
     * @param names class names in question
     * @return class information for given names
     * @throws PalioClassRegistryException on any problems
     */
    public List<C> getClasses(String...names) throws PalioClassRegistryException {
        if ((names == null) || (names.length == 0)) {
            return Collections.emptyList();
        } else if (names.length == 1) {
            return Collections.singletonList(getClass(names[0], false));
        } else {
            List<C> result = new ArrayList<C>(names.length);

            for (String name : names) {
                result.add(getClass(name, false));
            }

            return result;
        }
    }

    /**
     * Return class information for given classes.
     *
     * @param classes classes in question
     * @return class information for given classes
     * @throws PalioClassRegistryException on any problems
     */
    public List<C> getClasses(List<? extends PalioClassInfo> classes) throws PalioClassRegistryException {
        if ((classes == null) || classes.isEmpty()) {
            return Collections.emptyList();
        } else if (classes.size() == 1) {
            // The info is resolved again by name in this registry, so the elements belong to this
            // registry even when the input came from another.
            return Collections.singletonList(getClass(classes.get(0)));
        } else {
            List<C> result = new ArrayList<C>(classes.size());

            for (PalioClassInfo name : classes) {
                result.add(getClass(name));
            }

            return result;
        }
    }

    /**
     * Creates new internal data object for a parent class.
     *
     * @param parent parent class info (for registry purposes mostly)
     * @return newly created internal data object
     * @throws PalioClassRegistryException on any exception from 'headers' querying
     */
    public abstract PalioClassInternalData createInternalData(PalioClassInfo parent) throws PalioClassRegistryException;
}
