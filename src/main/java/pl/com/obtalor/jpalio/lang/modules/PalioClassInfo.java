package pl.com.obtalor.jpalio.lang.modules;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class PalioClassInfo implements Comparable<PalioClassInfo> {
	/**
	 * Weak reference lets the reflection data be collected when unused; it is then rebuilt on
	 * demand.
	 */
	private volatile WeakReference<PalioClassInternalData> internalDataReference;

	public PalioClassInternalData getInternalData() throws PalioClassRegistryException {
		PalioClassInternalData internalData = null;

		// Fast path without locking; volatile makes a reference set by another thread visible
		// here.
		if (internalDataReference != null) {
			internalData = internalDataReference.get();
		}

		// return internal data if still referenced
		if (internalData != null) {
			return internalData;
		}

		// enter synchronized zone and check the reference again before creating data
		synchronized (this) {
			// re-read the reference, another thread may have set it
			if (internalDataReference != null) {
				internalData = internalDataReference.get();
			}

			// if internal data is set, return it
			if (internalData != null) {
				return internalData;
			}

			// data not ready, get it from registry
			internalData = this.getRegistry().createInternalData(this);

			// store internal data
			this.internalDataReference = new WeakReference<PalioClassInternalData>(internalData);

			// return data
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
	 * Compares classes by name only, not by identity or class loader.
	 */
	public boolean isAssignableFrom(PalioClassInfo aClass) throws PalioClassRegistryException {
		// 0. same classes
		if (this.getClassName().equals(aClass.getClassName())) {
			return true;
		}

		// 1. if is the object we are ok
		if (this.getClassName().equals("java.lang.Object")) {
			return true;
		}

		// 2. if is interface we check if input implements - traverse all interfaces
		if (isInterface()) {
			// Interfaces listed by the argument are checked together with their superinterfaces
			// and the interfaces of its superclasses.
			for (PalioClassInfo anInterface : aClass.getInterfaces()) {
				if (this.isAssignableFrom(anInterface)) {
					return true;
				}
			}
			PalioClassInfo aSuperClass = aClass.getSuperClass();
			if (aSuperClass != null && this.isAssignableFrom(aSuperClass)) {
				return true;
			}
			// no interfaces implemented
			return false;
		}

		// 3. if is array then we have to traverse both classes array components
		PalioClassInfo arrayComponent = this.getArrayComponent();
		// For arrays the components are compared recursively, e.g. Object[] accepts String[]
		// because Object accepts String.
		if (arrayComponent != null) {
			PalioClassInfo aClassArrayComponent = aClass.getArrayComponent();
			return aClassArrayComponent != null && arrayComponent.isAssignableFrom(aClassArrayComponent);
		}

		// 4. if is not interface and is not array then we have to traverse input classes via superclass
		PalioClassInfo superClass = aClass.getSuperClass();
		while (superClass != null) {
			if (this.equals(superClass)) {
				return true;
			}
			superClass = superClass.getSuperClass();
		}

		// 5. if all above fails we have not match
		return false;
	}

	public Collection<PalioClassMethodInfo> getMethods(String name) throws PalioClassRegistryException {
		LinkedList<PalioClassMethodInfo> selection = new LinkedList<PalioClassMethodInfo>();
		for (PalioClassMethodInfo function : getMethods()) {
			if (function.getName().equals(name)) {
				selection.add(function);
			}
		}
		return selection;
	}

	/**
	 * Returns null when nothing matches, else the single candidate left after removing every
	 * method that another candidate overloads.
	 */
	public PalioClassMethodInfo getMatch(String name, PalioClassInfo... params) throws PalioClassRegistryException {
		ArrayList<PalioClassMethodInfo> matchedMethods = new ArrayList<PalioClassMethodInfo>();
		matchFor:
		for (PalioClassMethodInfo match : getMethods()) {
			// check for proper name
			if (!match.getName().equals(name)) {
				continue;
			}
			// now lets check if input has good amount of parameters
			List<? extends PalioClassInfo> checkClasses = match.getParameters();
			if (checkClasses.size() != params.length) {
				continue;
			}

			// now let's check if all parameters match
			for (int j = 0; j < checkClasses.size(); j++) {
				if (!checkClasses.get(j).isAssignableFrom(params[j])) {
					// one of parameters does not match
					continue matchFor;
				}
			}

			// if we get here that means that one method will handle this call
			matchedMethods.add(match);
		}

		// if list is empty then no method can be resolved
		if (matchedMethods.isEmpty()) {
			return null;
		}

		// now if list is one element long then we are ok
		if (matchedMethods.size() == 1) {
			return matchedMethods.get(0);
		}

		// otherwise if list is many entries long
		// we have to detect which method is more general
		Iterator<PalioClassMethodInfo> methodIterator = matchedMethods.iterator();
		// Removal through the iterator is required while the inner loop walks the same list; an
		// already removed method can no longer eliminate others.
		while (methodIterator.hasNext()) {
			PalioClassMethodInfo methodCompared = methodIterator.next();
			for (PalioClassMethodInfo compareMethodTo : matchedMethods) {
				// skip identical methods
				if (methodCompared == compareMethodTo) {
					continue;
				}

				// delete compared method if is overloaded
				if (compareMethodTo.overloads(methodCompared)) {
					methodIterator.remove();
					break;
				}
			}
		}

		// if list is now one method long
		// or we have many same methods then return the first one.
		return matchedMethods.get(0);
	}


	@Override
	public boolean equals(Object obj) {
		// Equality and hashing use only the class name, so infos from different registries with
		// the same name are equal.
		return obj instanceof PalioClassInfo && this.getClassName().equals(((PalioClassInfo) obj).getClassName());
	}

	@Override
	public int hashCode() {
		return getClassName().hashCode();
	}

	@Override
	public int compareTo(PalioClassInfo o) {
		return this.getClassName().compareTo(o.getClassName());
	}
}
