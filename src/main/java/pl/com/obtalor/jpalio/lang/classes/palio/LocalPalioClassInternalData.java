/*
 * Builds one class's data eagerly by loading the Java class through the given class loader and
 * reflecting on it. Related types (array component, superclass, interfaces, method return and
 * parameter types) are turned into class infos through the parent's registry without verification,
 * so this constructor does not build their data in turn. Methods are kept in a fixed sorted order
 * because getMatch in PalioClassInfo returns the first candidate left after dropping overloaded
 * ones.
 */
package pl.com.obtalor.jpalio.lang.classes.palio;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;

/**
 * Implementation of {@link PalioClassInternalData} to retrieve
 * class data from palio.jar using reflection.
 */
public class LocalPalioClassInternalData implements PalioClassInternalData,
		Comparator<Method> {

	private final Class aClass;
	private final PalioClassInfo arrayComponent;
	
	private final PalioClassInfo superClass;
	private final List<? extends PalioClassInfo> interfaces;
	private final List<PalioClassMethodInfo> methods;

	/**
	 * Prepares data for given class.
	 * 
	 * @param classLoader
	 * @param parent
	 * @throws ModelClassRegistryException
	 *             if required Java class for given parent was not found.
	 */
	LocalPalioClassInternalData(ClassLoader classLoader, PalioClassInfo parent)
			throws ModelClassRegistryException {
		try {
			// Loading with initialisation runs the class's static initialisers; an unknown name
			// surfaces as ModelClassRegistryException.
			this.aClass = Class.forName(parent.getClassName(), true, classLoader);
		} catch (ClassNotFoundException e) {
			throw new ModelClassRegistryException(e);
		}

		// Null for a non-array class, since the registry maps a null Class to null; the superclass
		// likewise ends up null for Object and interfaces.
		this.arrayComponent = parent.getRegistry().getClass(aClass.getComponentType());
		this.superClass = parent.getRegistry().getClass(aClass.getSuperclass());
		this.interfaces = parent.getRegistry().getClasses(aClass.getInterfaces());
		
		Method[] nativeMethods = aClass.getMethods();
		// Sorting by name, then by the full toString signature, makes the order of overloads
		// independent of the order reflection returns them in.
		Arrays.sort(nativeMethods, this);
		
		this.methods = new ArrayList<PalioClassMethodInfo>(nativeMethods.length);
		for (Method method : nativeMethods) {
			if ((method.getModifiers() & Modifier.PUBLIC) != 0) {
				methods.add(new LocalPalioClassMethodInfo(parent, method));				
			}
		}

	}

	@Override
	public Class getWrappedClass() {
		return aClass;
	}

	@Override
	public PalioClassInfo getArrayComponent() {
		return arrayComponent;
	}

	@Override
	public boolean isInterface() {
		return aClass.isInterface();
	}

	@Override
	public PalioClassInfo getSuperClass() {
		return superClass;
	}

	@Override
	public List<? extends PalioClassInfo> getInterfaces() {
		return interfaces;
	}

	@Override
	public List<PalioClassMethodInfo> getMethods() {
		return methods;
	}


	@Override
	public int compare(Method o1, Method o2) {
		int result = o1.getName().compareTo(o2.getName());
		if (result != 0) return result;
		
		return o1.toString().compareTo(o2.toString());
	}

}
