/*
 * Names a class and lazily loads its details from its registry, caching them behind a weak
 * reference so the garbage collector may drop them and a later call rebuilds them. The type
 * queries delegate to that data. On top of them the class checks assignability between registry
 * entries, lists methods by name, picks the most specific matching overload and finds a common
 * ancestor. Equality, hashing and ordering use the class name only.
 */
package pl.com.obtalor.jpalio.lang.classes;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class PalioClassInfo implements Comparable<PalioClassInfo> {

    /**
     * Volatile so that a reference published under the lock is seen by threads that read it
     * without the lock.
     */
    private volatile WeakReference<PalioClassInternalData> internalDataReference;

    /**
     * Double-checked: a lock-free read serves the common case, and on a miss the check is repeated
     * under the instance lock, so concurrent callers build the data only once while it stays
     * reachable. The caller gets a strong reference, which keeps the data alive while it is in
     * use.
     */
    public PalioClassInternalData getInternalData() throws PalioClassRegistryException {
        PalioClassInternalData internalData = null;

        if(internalDataReference != null) {
            internalData = internalDataReference.get();
        }

        if(internalData != null) {
            return internalData;
        }

        synchronized (this) {
            if(internalDataReference != null) {
                internalData = internalDataReference.get();
            }

            if(internalData != null) {
                return internalData;
            }

            // If createInternalData throws, the old reference stays as it was and the next call
            // tries again.
            internalData = getRegistry().createInternalData(this);
            internalDataReference = new WeakReference<PalioClassInternalData>(internalData);
            return internalData;
        }
    }

    public abstract PalioClassRegistry<? extends PalioClassInfo> getRegistry();

    public abstract String getClassName();

    public PalioClassInfo getArrayComponent() throws PalioClassRegistryException {
        return getInternalData().getArrayComponent();
    }

    public boolean isInterface() throws PalioClassRegistryException {
        return getInternalData().isInterface();
    }

    public PalioClassInfo getSuperClass() throws PalioClassRegistryException {
        return getInternalData().getSuperClass();
    }

    public List<? extends PalioClassInfo> getInterfaces() throws PalioClassRegistryException {
        return getInternalData().getInterfaces();
    }

    public Collection<? extends PalioClassMethodInfo> getMethods() throws PalioClassRegistryException {
        return getInternalData().getMethods();
    }

    /**
     * Walks the interface tree of aClass depth first, then the interfaces its superclasses
     * inherit.
     */
    private boolean isInterfaceCompatible(PalioClassInfo aClass) throws PalioClassRegistryException {
        for(PalioClassInfo superInterface : aClass.getInterfaces()) {
            if(this.equals(superInterface)) {
                return true;
            }

            if(isInterfaceCompatible(superInterface)) {
                return true;
            }
        }

        PalioClassInfo superClass = aClass.getSuperClass();

        return superClass != null && isInterfaceCompatible(superClass);
    }

    /**
     * Rules in order: null is never assignable, the same name always is, Object accepts everything
     * including interfaces and arrays, an interface searches the interface tree of aClass, an
     * array compares component types recursively, and anything else climbs the superclass chain of
     * aClass. For example, Number accepts Integer because Integer's superclass is Number.
     */
    public boolean isAssignableFrom(PalioClassInfo aClass) throws PalioClassRegistryException {

        if(aClass == null) {
            return false;
        }

        if(this.equals(aClass)) {
            return true;
        }

        if(getClassName().equals(Object.class.getName())) {
            return true;
        }

        if(isInterface()) {
            return isInterfaceCompatible(aClass);
        }

        // A non-null component means this entry is an array, so aClass must be an array whose
        // component this component accepts.
        PalioClassInfo arrayComponent = getArrayComponent();

        if(arrayComponent != null) {
            PalioClassInfo aClassArrayComponent = aClass.getArrayComponent();

            return aClassArrayComponent != null && arrayComponent.isAssignableFrom(aClassArrayComponent);
        }

        // This is a plain class here, so the interfaces of aClass cannot make it assignable, and
        // only its superclasses are checked.
        PalioClassInfo aSuperClass = aClass.getSuperClass();

        while(aSuperClass != null) {
            if(this.equals(aSuperClass)) {
                return true;
            }

            aSuperClass = aSuperClass.getSuperClass();
        }

        return false;
    }

    /**
     * Linear scan, giving a new list in the order of getMethods, which for local data is sorted by
     * name and signature.
     */
    public Collection<PalioClassMethodInfo> getMethods(String name)
        throws PalioClassRegistryException
    {
        LinkedList<PalioClassMethodInfo> selection = new LinkedList<PalioClassMethodInfo>();

        for (PalioClassMethodInfo function : getMethods()) {
            if (function.getName().equals(name)) {
                selection.add(function);
            }
        }

        return selection;
    }


    /**
     * Keeps each method with this name and arity whose every parameter accepts the matching
     * argument; a null argument matches no parameter. With one candidate it is returned directly,
     * and with none the result is null.
     */
    public PalioClassMethodInfo getMatch(String name, PalioClassInfo ... params)
        throws PalioClassRegistryException
    {
        ArrayList<PalioClassMethodInfo> matchedMethods = new ArrayList<PalioClassMethodInfo>();
        NEXT_METHOD : for(PalioClassMethodInfo match : getMethods()) {
            if(!match.getName().equals(name)) {
                continue;
            }

            List<? extends PalioClassInfo> checkClasses = match.getParameters();

            if(checkClasses.size() != params.length) {
                continue;
            }

            for(int j=0; j<checkClasses.size(); j++) {
                if(!checkClasses.get(j).isAssignableFrom(params[j])) {
                    continue NEXT_METHOD;
                }
            }

            matchedMethods.add(match);
        }

        if(matchedMethods.isEmpty()) {
            return null;
        }

        if(matchedMethods.size() == 1) {
            return matchedMethods.get(0);
        }


        // Drops each candidate for which some other candidate's overloads call returns true, then
        // returns the first survivor in getMethods order.
        Iterator<PalioClassMethodInfo> methodIterator = matchedMethods.iterator();

        while(methodIterator.hasNext()) {
            PalioClassMethodInfo methodCompared = methodIterator.next();

            for(PalioClassMethodInfo compareMethodTo : matchedMethods) {
                if(methodCompared.equals(compareMethodTo)) {
                    continue;
                }

                if(compareMethodTo.overloads(methodCompared)) {
                    methodIterator.remove();
                    break;
                }
            }
        }

        return matchedMethods.get(0);
    }

    @Override
    public boolean equals(Object obj) {
        // Any two entries with equal class names are equal, whatever their concrete type or
        // registry.
        return (obj instanceof PalioClassInfo) && getClassName().equals(((PalioClassInfo)obj).getClassName());
    }

    @Override
    public int hashCode() {
        return getClassName().hashCode();
    }

    public int compareTo(PalioClassInfo o) {
        return getClassName().compareTo(o.getClassName());
    }

    /**
     * Climbs the superclass chain of first until it accepts second. An interface has no superclass,
     * so when that chain ends first, the superclass chain of second is climbed until it accepts
     * first; that ends at Object at the latest when second is a class, and gives null for two
     * unrelated interfaces.
     */
    public static PalioClassInfo getCommonAncestor(PalioClassInfo first, PalioClassInfo second)
        throws PalioClassRegistryException
    {
        PalioClassInfo oldest = first;
        // For example, with Integer and Double: Integer does not accept Double, but its superclass
        // Number does, so the result is Number.
        while (oldest != null && !oldest.isAssignableFrom(second)) {
            oldest = oldest.getSuperClass();
        }

        // The loop stops once an ancestor is found, because the condition tests oldest == null.
        for(PalioClassInfo other = second; oldest == null && other != null; other = other.getSuperClass()) {
            if(other.isAssignableFrom(first)) {
                oldest = other;
            }
        }

        return oldest;
    }
}
