/*
 * Loads the class named by a PalioClassInfo through a given class loader and captures its
 * reflective shape once. Its array component, superclass and interfaces are resolved through the
 * info's registry, and its methods are wrapped as LocalPalioClassMethodInfo in a repeatable
 * name-then-signature order. Every field is final and set in the constructor, and the getters only
 * return those values.
 */
package pl.com.obtalor.jpalio.lang.modules;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

class LocalPalioClassInternalData implements PalioClassInternalData, Comparator<Method> {
	private final Class aClass;
	private final PalioClassInfo arrayComponent;
	private final PalioClassInfo superClass;
	private final List<? extends PalioClassInfo> interfaces;
	private final List<PalioClassMethodInfo> methods;

	LocalPalioClassInternalData(ClassLoader classLoader, PalioClassInfo parent) throws PalioClassRegistryException {
		try {
			// Passing true initializes the class, so its static initializers run here, and a
			// missing class surfaces as a PalioClassRegistryException.
			aClass = Class.forName(parent.getClassName(), true, classLoader);
		} catch (ClassNotFoundException e) {
			throw new PalioClassRegistryException(e);
		}

		arrayComponent = parent.getRegistry().getClass(aClass.getComponentType());
		superClass = parent.getRegistry().getClass(aClass.getSuperclass());
		interfaces = parent.getRegistry().getClasses(aClass.getInterfaces());
		Method[] nativeMethods = aClass.getMethods();
		// Class.getMethods returns methods in no particular order, so sorting with this comparator
		// makes the method list order repeatable between runs.
		Arrays.sort(nativeMethods, this);
		methods = new ArrayList<PalioClassMethodInfo>(nativeMethods.length);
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

	public PalioClassInfo getArrayComponent() {
		return arrayComponent;
	}

	@Override
	public boolean isInterface() {
		return aClass.isInterface();
	}

	public PalioClassInfo getSuperClass() {
		return superClass;
	}

	public List<? extends PalioClassInfo> getInterfaces() {
		return interfaces;
	}

	public List<PalioClassMethodInfo> getMethods() {
		return methods;
	}

	@Override
	public int compare(Method o1, Method o2) {
		// first compare method name
		int result = o1.getName().compareTo(o2.getName());
		// Overloads tie on name, e.g. valueOf(int) and valueOf(long); the full toString text
		// includes parameter types and breaks the tie.
		if (result != 0) {
			return result;
		}

		// then by parameters
		return o1.toString().compareTo(o2.toString());
	}
}
