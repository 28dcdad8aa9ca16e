package pl.com.obtalor.jpalio.lang.classes;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Object-oriented information about class. All methods are MT safe.
 */
public abstract class PalioClassInfo implements Comparable<PalioClassInfo> {

    /**
     * Reference to internal class data.
     */
    private volatile WeakReference<PalioClassInternalData> internalDataReference;

    /**
     * Return internal data of class. Internal data keeps headers of subsequent class members. Internal data may be queried in any thread,
     * but just one at a given time.
     *
     * @return internal data object
     */
    public PalioClassInternalData getInternalData() throws PalioClassRegistryException {
        // Fast pass.
        PalioClassInternalData internalData = null;
        if (internalDataReference != null) {
            internalData = internalDataReference.get();
        }
        if (internalData != null) {
            return internalData;
        }

        // Stop-and-wait passing.
        synchronized (this) {
            if (internalDataReference != null) {
                internalData = internalDataReference.get();
            }
            if (internalData != null) {
                return internalData;
            }

            internalData = getRegistry().createInternalData(this);
            internalDataReference = new WeakReference<PalioClassInternalData>(internalData);
            return internalData;
        }
    }

    /**
     * Return main registry.
     *
     * @return main registry
     */
    public abstract PalioClassRegistry getRegistry();

    /**
     * Returns class name.
     *
     * @return class name
     */
    public abstract String getClassName();

    /**
     * Return array component.
     *
     * @return array component or {@link null} value
     */
    public PalioClassInfo getArrayComponent() throws PalioClassRegistryException {
        return getInternalData().getArrayComponent();
    }

    /**
     * Return if this class is an interface.
     *
     * @return {@link true} for interface, otherwise - {@link false}
     */
    public boolean isInterface() throws PalioClassRegistryException {
        return getInternalData().isInterface();
    }

    /**
     * Return super class for non-interface objects.
     *
     * @return super class or {@link null} value
     */
    public PalioClassInfo getSuperClass() throws PalioClassRegistryException {
        return getInternalData().getSuperClass();
    }

    /**
     * Return implemented interfaces for this class (be it interface).
     *
     * @return implemented interfaces (may be empty)
     */
    public List<? extends PalioClassInfo> getInterfaces() throws PalioClassRegistryException {
        return getInternalData().getInterfaces();
    }

    /**
     * Return methods for this class.
     *
     * @return methods for this class
     */
    public Collection<? extends PalioClassMethodInfo> getMethods() throws PalioClassRegistryException {
        return getInternalData().getMethods();
    }

    /**
     * Test is an aClass implements directly or indirectly this interface.
     *
     * @param aClass class in question
     * @return {@link true} if aClass implements directly or indirectly this interface
     */
    private boolean isInterfaceCompatible(PalioClassInfo aClass) throws PalioClassRegistryException {
        for (PalioClassInfo superInterface : aClass.getInterfaces()) {
            if (this.equals(superInterface)) {
                return true;
            }
            if (isInterfaceCompatible(superInterface)) {
                return true;
            }
        }

        // Interfaces implemented by super classes count too.
        PalioClassInfo aSuperClass = aClass.getSuperClass();
        // Recursion ends at a class with no superclass (Object or an interface), whose
        // getSuperClass returns null.
        return (aSuperClass != null) && isInterfaceCompatible(aSuperClass);
    }

    /**
     * Test is an this class is assignable from a different one.
     *
     * @param aClass class in question
     * @return {@link true} if this class is assignable from aClass
     */
    public boolean isAssignableFrom(PalioClassInfo aClass) throws PalioClassRegistryException {
        if (aClass == null) {
            return false;
        }
        if (this.equals(aClass)) {
            return true;
        }

        // Every class, interface and array is assignable to Object, so this is decided by name
        // before any internal data is loaded.
        if ((this.getClassName().equals("java.lang.Object"))) {
            return true;
        }

        if (this.isInterface()) {
            return isInterfaceCompatible(aClass);
        }

        // Array types are covariant here: a Number[] accepts an Integer[] because the component
        // types are compared recursively; a primitive-array component is its wrapper.
        PalioClassInfo arrayComponent = getArrayComponent();
        if (arrayComponent != null) {
            PalioClassInfo aClassArrayComponent = aClass.getArrayComponent();
            return (aClassArrayComponent != null) && arrayComponent.isAssignableFrom(aClassArrayComponent);
        }

        // Only the superclass chain is walked; aClass itself was already handled by the equals
        // check above.
        PalioClassInfo aSuperClass = aClass.getSuperClass();
        while (aSuperClass != null) {
            if (this.equals(aSuperClass)) {
                return true;
            }
            aSuperClass = aSuperClass.getSuperClass();
        }

        return false;
    }

    /**
     * Return matching methods with given name.
     *
     * @param name name in question
     * @return matching methods
     */
    public Collection<PalioClassMethodInfo> getMethods(String name) throws PalioClassRegistryException {
        // Variable storing result.
        LinkedList<PalioClassMethodInfo> selection = new LinkedList<PalioClassMethodInfo>();

        for (PalioClassMethodInfo function : getMethods()) {
            if (function.getName().equals(name)) {
                selection.add(function);
            }
        }

        return selection;
    }

    /**
     * Get matching methods or {@link null} if there is no such method.
     *
     * @param name desired method name
     * @param params desired method parameter lists
     * @return matching method info or {@link null} value if there is no match
     */
    public PalioClassMethodInfo getMatch(String name, PalioClassInfo... params) throws PalioClassRegistryException {
        // Variable storing result.
        ArrayList<PalioClassMethodInfo> matchedMethods = new ArrayList<PalioClassMethodInfo>();

        // Looking among matching classes.
        for (PalioClassMethodInfo match : getMethods()) {
            if (!match.getName().equals(name)) {
                continue;
            }

            // Check number of parameters.
            List<? extends PalioClassInfo> checkClasses = match.getParameters();
            // Checking the arity first also keeps params[j] below from going out of range.
            if (checkClasses.size() != params.length) {
                continue;
            }

            // Matching with given classes.
            boolean isMatching = true;
            for (int j = 0; j < checkClasses.size(); ++j) {
                // A null argument class never matches, since isAssignableFrom returns false for
                // null.
                if (!checkClasses.get(j).isAssignableFrom(params[j])) {
                    isMatching = false;
                    break;
                }
            }
            if (!isMatching) {
                continue;
            }

            // Passed.
            matchedMethods.add(match);
        }

        // Leaving if there is no match.
        if (matchedMethods.isEmpty()) {
            return null;
        }
        // There is one match, leave with it.
        else if (matchedMethods.size() == 1) {
            return matchedMethods.get(0);
        }
        // There is more than one match, we need to test if methods overload each other
        else {
            // Any candidate that some other candidate overloads is dropped as less specific; the
            // first one left wins, and the sorted method order makes that choice repeatable.
            for (Iterator<PalioClassMethodInfo> methodIterator = matchedMethods.iterator(); methodIterator.hasNext(); ) {
                PalioClassMethodInfo methodCompared = methodIterator.next();
                for (PalioClassMethodInfo compareMethodTo: matchedMethods) {
                    if (methodCompared != compareMethodTo) {
                        // method is overloaded. Remove it and leave.
                        if (compareMethodTo.overloads(methodCompared)) {
                            // After a removal the inner loop still runs over the full list, but
                            // break leaves before it can see the change, so no
                            // ConcurrentModificationException is thrown here.
                            methodIterator.remove();
                            break;
                        }
                    }
                }
            }

            return matchedMethods.get(0);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hashing go by class name only, so local, remote and mixed infos for the
        // same name count as equal.
        return (obj instanceof PalioClassInfo) && this.getClassName().equals(((PalioClassInfo)obj).getClassName());
    }

    @Override
    public int hashCode() {
        return this.getClassName().hashCode();
    }

    public int compareTo(PalioClassInfo o) {
        // A NO_SUCH_CLASS sentinel has a null name, and this call would throw on it.
        return this.getClassName().compareTo(o.getClassName());
    }

    /**
     * Return most far common ancestor.
     *
     * @param first first class; its super classes are searched
     * @param second second class
     * @return most far ancestor
     */
    public static PalioClassInfo getCommonAncestor(PalioClassInfo first, PalioClassInfo second) throws PalioClassRegistryException {
        // Variable storing result.
        PalioClassInfo oldest = first;

        // This walks first's superclass chain; if nothing in the chain accepts second, the
        // superclass chain of second is searched for a class that accepts first.
        while (oldest != null) {
            if (oldest.isAssignableFrom(second)) {
                return oldest;
            }
            oldest = oldest.getSuperClass();
        }
        for (oldest = second; oldest != null; oldest = oldest.getSuperClass()) {
            if (oldest.isAssignableFrom(first)) {
                return oldest;
            }
        }
        return null;
    }
}
