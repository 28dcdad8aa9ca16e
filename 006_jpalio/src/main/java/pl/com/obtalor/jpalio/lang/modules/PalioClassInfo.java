/*
 * Base description of a class known to a registry, identified solely by its class name: equals,
 * hashCode and compareTo all use the name. Structural facts are fetched lazily from the registry's
 * createInternalData. They are held through a weak reference, so they can be rebuilt after garbage
 * collection. On top of those facts it implements a name-based assignability test and overload
 * resolution, which picks a method for given argument classes.
 */
package pl.com.obtalor.jpalio.lang.modules;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class PalioClassInfo implements Comparable<PalioClassInfo> {
    /**
     * Volatile so that a reference published inside the lock is seen by threads that read it
     * outside the lock.
     */
    private volatile WeakReference<PalioClassInternalData> internalDataReference;
    
    /**
     * Double-checked lazy load: an unlocked read comes first, then a second read under the
     * instance lock, so only one thread builds the data at a time. The local variable holds a
     * strong reference to the returned data, so that data cannot be collected before the caller
     * uses it.
     */
    protected PalioClassInternalData getInternalData() throws PalioClassRegistryException {
        PalioClassInternalData internalData = null;
        if (internalDataReference != null) {
            internalData = internalDataReference.get();
        }
        if (internalData != null) {
            return internalData;
        }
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
    
    public abstract PalioClassRegistry getRegistry();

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
     * Decides whether aClass can be used where this class is expected. Example: with this as
     * java.lang.Number and aClass as java.lang.Integer, the names differ and Number is neither
     * Object, an interface nor an array. The superclass walk then reaches Number and returns true.
     */
    public boolean isAssignableFrom(PalioClassInfo aClass) throws PalioClassRegistryException {
        if (getClassName().equals(aClass.getClassName())) {
            return true;
        }
        if (getClassName().equals("java.lang.Object")) {
            return true;
        }
        if (isInterface()) {
            // The interfaces that aClass declares are checked, together with their superinterfaces
            // and the interfaces of its superclasses.
            for (PalioClassInfo anInterface : aClass.getInterfaces()) {
                if (equals(anInterface) || isAssignableFrom(anInterface)) {
                    return true;
                }
            }
            PalioClassInfo aSuperClassOfClass = aClass.getSuperClass();
            return aSuperClassOfClass != null && isAssignableFrom(aSuperClassOfClass);
        }
        // A non-null component marks this as an array type. Arrays match only arrays whose
        // components match, checked recursively.
        PalioClassInfo arrayComponent = getArrayComponent();
        if (arrayComponent != null) {
            PalioClassInfo aClassArrayComponent = aClass.getArrayComponent();
            return aClassArrayComponent != null && arrayComponent.isAssignableFrom(aClassArrayComponent);
        }
        // Walks aClass's superclass chain until it reaches null; aClass itself was already covered
        // by the name check.
        for (PalioClassInfo aSuperClass = aClass.getSuperClass(); aSuperClass != null; aSuperClass = aSuperClass.getSuperClass()) {
            if (equals(aSuperClass)) {
                return true;
            }
        }
        return false;
    }

    public Collection<PalioClassMethodInfo> getMethods(String name) throws PalioClassRegistryException {
        LinkedList<PalioClassMethodInfo> selection = new LinkedList<PalioClassMethodInfo>();
        for (PalioClassMethodInfo function: getMethods()) {
            if (function.getName().equals(name)) {
                selection.add(function);
            }
        }
        return selection;
    }

    /**
     * Picks the most specific method named name that accepts params, and returns null when nothing
     * matches. Example: foo(Object) and foo(String) both match a String argument.
     * foo(String).overloads(foo(Object)) is true, so foo(Object) is removed and foo(String) is
     * returned. If no candidate is strictly more specific, the first one left in list order wins.
     */
    public PalioClassMethodInfo getMatch(String name, PalioClassInfo ...params) throws PalioClassRegistryException {
        ArrayList<PalioClassMethodInfo> matchedMethods = new ArrayList<PalioClassMethodInfo>();
        nextMethod:
        for (PalioClassMethodInfo match: getMethods()) {
            if (!match.getName().equals(name)) {
                continue;
            }
            List<? extends PalioClassInfo> checkClasses = match.getParameters();
            if (checkClasses.size() != params.length) {
                continue;
            }
            for (int j = 0; j < checkClasses.size(); j++) {
                if (!checkClasses.get(j).isAssignableFrom(params[j])) {
                    continue nextMethod;
                }
            }
            matchedMethods.add(match);
        }
        if (matchedMethods.isEmpty()) {
            return null;
        }
        if (matchedMethods.size() == 1) {
            return matchedMethods.get(0);
        }
        Iterator<PalioClassMethodInfo> methodIterator = matchedMethods.iterator();
        while (methodIterator.hasNext()) {
            PalioClassMethodInfo methodCompared = methodIterator.next();
            for (PalioClassMethodInfo compareMethodTo: matchedMethods) {
                // The inner loop breaks right after the removal, so its iterator is not advanced
                // past the change. Of two methods with identical parameters, the earlier one is
                // dropped and the later one kept.
                if (methodCompared != compareMethodTo && compareMethodTo.overloads(methodCompared)) {
                    methodIterator.remove();
                    break;
                }
            }
        }
        return matchedMethods.get(0);
    }

    public boolean equals(Object obj) {
        return (obj instanceof PalioClassInfo) && getClassName().equals(((PalioClassInfo) obj).getClassName());
    }

    public int hashCode() {
        return getClassName().hashCode();
    }

    public int compareTo(PalioClassInfo o) {
        return getClassName().compareTo(o.getClassName());
    }
}
