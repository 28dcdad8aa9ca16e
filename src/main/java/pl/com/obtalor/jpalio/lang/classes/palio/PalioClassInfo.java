package pl.com.obtalor.jpalio.lang.classes.palio;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;

/**
 * <p>
 * This class represents simpler, mapping like representation of
 * Java class usually represented by {@link Class} class. It cannot
 * be transformed directly to a real java class.
 * </p>
 * <p>
 * Two class information instances are equal when they have the
 * same class name.
 * </p>
 * 
 * @see PalioClassRegistry
 */
public abstract class PalioClassInfo implements Comparable<PalioClassInfo> {

	/**
	 * Weak reference lets the resolved data be collected and rebuilt on the next access.
	 */
	private volatile WeakReference<PalioClassInternalData> internalDataReference;

	/**
	 * This method is responsible for providing information about specific class.
	 * 
	 * The data is created by the registry on first access and cached
	 * through a weak reference.
	 * 
	 * @return information about class that this instance refers to.
	 * @throws ModelClassRegistryException
	 */
	public PalioClassInternalData getInternalData() throws ModelClassRegistryException {
		PalioClassInternalData internalData = null;
		
		if (internalDataReference != null) {
			internalData = internalDataReference.get();	
		}
		
		// Fast path without locking; the volatile field makes a published reference visible.
		if (internalData != null) return internalData;
		
		// Double-checked so concurrent callers normally build the data only once per live
		// reference.
		synchronized (this) {
			if (internalDataReference != null) {
				internalData = internalDataReference.get();
			}
			if (internalData != null) return internalData;
	
			internalData = getRegistry().createInternalData(this);
	
			// Held only weakly, so the returned local reference keeps the data alive for this
			// caller.
			internalDataReference = new WeakReference<PalioClassInternalData>(internalData);
			return internalData; 
		}
	}

	/**
	 * Returns the registry that created current implementation of this
	 * class. This method must never return <code>null</code>.
	 * 
	 * @return the registry that created current implementation of this
	 * class.
	 */
	public abstract PalioClassRegistry<? extends PalioClassInfo> getRegistry();

	/**
	 * Returns name of underlying Java or Groovy class.
	 * 
	 * @return name of underlying class.
	 */
	public abstract String getClassName();

	/**
	 * Returns array component class information or <code>null</code>
	 * if this class is not array.
	 * 
	 * @return array component class information or <code>null</code>
	 * @throws ModelClassRegistryException
	 */
	public PalioClassInfo getArrayComponent() throws ModelClassRegistryException {
		return getInternalData().getArrayComponent();
	}

	/**
	 * Returns <code>true</code> if underlying class is an interface.
	 * @return <code>true</code> if underlying class is an interface.
	 * @throws ModelClassRegistryException 
	 */
	public boolean isInterface() throws ModelClassRegistryException {
		return getInternalData().isInterface();
	}

	/**
	 * Returns class information of parent class of class pointed
	 * by this instance. If there is no such parent, method
	 * returns null.
	 * 
	 * @return class information of parent class of class pointed
	 * by this instance of {@link PalioClassInfo}.
	 * @throws ModelClassRegistryException
	 */
	public PalioClassInfo getSuperClass() throws ModelClassRegistryException {
		return getInternalData().getSuperClass();
	}

	/**
	 * Returns collection of class information for interface classes
	 * that this class directly implements.<br>
	 * <br>
	 * Inherited interfaces should rather be tested using
	 * {@link #isAssignableFrom(PalioClassInfo)}.
	 * 
	 * @return collection of class information for interface classes
	 * that this class implements.
	 * @throws ModelClassRegistryException
	 */
	public List<? extends PalioClassInfo> getInterfaces() throws ModelClassRegistryException {
		return getInternalData().getInterfaces();
	}

	/**
	 * Returns collection of methods for specific class as a list of method
	 * information instances.
	 * 
	 * @return collection of methods for specific class.
	 * @throws ModelClassRegistryException
	 */
	public Collection<? extends PalioClassMethodInfo> getMethods() throws ModelClassRegistryException {
		return getInternalData().getMethods();
	}

	/**
	 * Recursive method that search this interface in the interfaces of
	 * given class, in the interfaces they extend and in those of its
	 * parent classes.
	 * 
	 * @param aClass to be searched for declaration of this interface.
	 * 
	 * @return whether given class implements this interface.
	 * @throws ModelClassRegistryException
	 */
	private boolean isInterfaceCompatible(PalioClassInfo aClass) throws ModelClassRegistryException {
		Iterator<? extends PalioClassInfo> iter = aClass.getInterfaces().iterator();
		while (iter.hasNext()) {
			PalioClassInfo superInterface = iter.next();
			// Depth-first search through superinterfaces before moving up the class chain.
			if (equals(superInterface) || isInterfaceCompatible(superInterface)) {
				return true;
			}
		}

		PalioClassInfo superClass = aClass.getSuperClass();
		// Stops at the root, whose superclass is null.
		return superClass != null && isInterfaceCompatible(superClass);
	}

	/**
	 * Function logically equivalent to {@link Class#isAssignableFrom(Class)}.
	 *
	 * @param aClass
	 * @return whether given class is assignable to current one or any of its
	 * parent classes.
	 * @throws ModelClassRegistryException
	 */
	public boolean isAssignableFrom(PalioClassInfo aClass) throws ModelClassRegistryException {
		if (aClass == null) {
			return false;
		}

		// Equality is by class name only, so infos from different registries compare equal.
		if (this.equals(aClass)) {
			return true;
		}

		// Every class, interface and array is assignable to Object.
		if (this.getClassName().equals("java.lang.Object")) {
			return true;
		}

		// Checked before arrays, so an interface target never takes the array path.
		if (isInterface()) {
			return isInterfaceCompatible(aClass);
		}

		// Array types compare component types recursively, e.g. Number[] from Integer[] through
		// Number from Integer.
		PalioClassInfo arrayComponent = getArrayComponent();
		if (arrayComponent != null) {
			PalioClassInfo aClassArrayComponent = aClass.getArrayComponent();
			// An array is assignable only from an array with assignable components
			return aClassArrayComponent != null && arrayComponent.isAssignableFrom(aClassArrayComponent);
		}

		PalioClassInfo aSuperClass = aClass.getSuperClass();
		// Walks the superclass chain of the argument only; interfaces cannot be reached here
		// because this is not an interface.
		while (aSuperClass != null) {
			if (this.equals(aSuperClass)) {
				return true;
			}
			aSuperClass = aSuperClass.getSuperClass();
		}

		return false;
	}

	/**
	 * Returns list of all methods with given name that given class has.
	 * 
	 * @param name of method to be returned.
	 * 
	 * @return list of all methods with given name that given class has.
	 * @throws ModelClassRegistryException
	 */
	public Collection<PalioClassMethodInfo> getMethods(String name)
		throws ModelClassRegistryException {
		LinkedList<PalioClassMethodInfo> selection = new LinkedList<PalioClassMethodInfo>();

		Iterator<? extends PalioClassMethodInfo> iter = getMethods().iterator();
		while (iter.hasNext()) {
			PalioClassMethodInfo function = iter.next();
			if (function.getName().equals(name)) {
				selection.add(function);
			}
		}

		return selection;
	}

	/**
	 * Return matched overloaded method for given class using
	 * given function name and list of arguments on input.
	 * Every argument can be also an array, even multidimensional.
	 * When several methods match, methods overloaded by other
	 * matching ones are dropped and the first remaining is returned.
	 *
	 * <b>Important:</b> This method returns <code>null</code>
	 * when no method matches.
	 *
	 * @param name of method
	 * @param params class information simplified instances of real Java classes
	 * @return matching method or <code>null</code>
	 * @throws ModelClassRegistryException
	 */
	public PalioClassMethodInfo getMatch(String name, PalioClassInfo... params) throws ModelClassRegistryException {
		ArrayList<PalioClassMethodInfo> matchedMethods = new ArrayList<PalioClassMethodInfo>();

		// Candidates are checked in getMethods order, which decides the result when several
		// remain.
		methods_loop: for (PalioClassMethodInfo match : getMethods()) {

			if (!match.getName().equals(name)) {
				continue; // Not the same name
			}

			List<? extends PalioClassInfo> checkClasses = match.getParameters();

			if (checkClasses.size() != params.length) {
				continue; // No the same parameters? it's not our case
			}

			for (int j = 0; j < checkClasses.size(); j++) {
				// Primitive parameters are registered as wrappers, so int and Integer arguments
				// both match.
				if (!checkClasses.get(j).isAssignableFrom(params[j])) {
					continue methods_loop; // Not matching? check another method instead
				}
			}

			matchedMethods.add(match);
		}

		// the catch is finally: which one to choose?
		if (matchedMethods.isEmpty()) {
			return null;
		}

		if (matchedMethods.size() == 1) {
			return matchedMethods.get(0);
		}

		Iterator<PalioClassMethodInfo> methodIterator = matchedMethods.iterator();
		// Drops every candidate some other candidate overloads, keeping the more specific ones.
		method_compare: while (methodIterator.hasNext()) {
			PalioClassMethodInfo methodCompared = methodIterator.next();
			for (PalioClassMethodInfo compareMethodTo : matchedMethods) {
				// Equality here is identity, since PalioClassMethodInfo does not override equals.
				if (methodCompared.equals(compareMethodTo))
					continue;
				if (compareMethodTo.overloads(methodCompared)) {
					methodIterator.remove();
					continue method_compare;
				}
			}
		}

		// If two methods overload each other, both are removed; that can empty the list and make
		// this throw IndexOutOfBoundsException.
		return matchedMethods.get(0);
	}

	@Override
	public boolean equals(Object obj) {
		// Name-only equality, also used by hashCode and compareTo, keeps registry keys and set
		// membership consistent.
		return obj instanceof PalioClassInfo && getClassName().equals(((PalioClassInfo) obj).getClassName());
	}

	@Override
	public int hashCode() {
		return getClassName().hashCode();
	}

	@Override
	public int compareTo(PalioClassInfo o) {
		return getClassName().compareTo(o.getClassName());
	}
	
	/**
	 * Returns common parent for both classes. That class will
	 * be always one of the given classes or their parent.
	 * 
	 * @param first class information instance
	 * @param second class information instance
	 * @return common parent for given classes.
	 * @throws ModelClassRegistryException
	 */
	public static PalioClassInfo getCommonAncestor(PalioClassInfo first, PalioClassInfo second)
		throws ModelClassRegistryException {
		// Climbs from first until it covers second; Object always does. An interface first
		// reaches a null superclass, so then the chain of second is climbed instead.
		PalioClassInfo ancestor = first;
		while (ancestor != null && !ancestor.isAssignableFrom(second)) {
			ancestor = ancestor.getSuperClass();
		}
		if (ancestor == null) {
			ancestor = second;
			while (ancestor != null && !ancestor.isAssignableFrom(first)) {
				ancestor = ancestor.getSuperClass();
			}
		}
		return ancestor;
	}
}
