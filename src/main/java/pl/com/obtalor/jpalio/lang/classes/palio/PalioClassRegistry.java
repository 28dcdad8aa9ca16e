package pl.com.obtalor.jpalio.lang.classes.palio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;

/**
 * <p>
 * Palio Class registry holds information about all PalIO classes access in
 * one place. As PalIO is connected to existing class names and methods names
 * strictly defined by specification it has no assumption about where and how
 * particular class should be retrieved from. Therefore it is up to
 * implementation of this class how to retrieve the class, either
 * from RPC or from local file, how to cache it or whatever.
 * </p>
 * <p>
 * This class is responsible for storing those information internally in form
 * of {@link PalioClassInfo} instances that can be found by their names.
 * </p>
 * <p>
 * <b>Implementation of this class MUST be thread safe but not synchronized.</b>
 * </p>
 * 
 * @see PalioClassMapping
 * @see PalioClassInfo
 */
public abstract class PalioClassRegistry<C extends PalioClassInfo> {

	/**
	 * Returns information about requested class. This method must return <code>null</code>
	 * whenever there is no information about requested class available in this registry.
	 * <br/>
	 * <b>Implementation of this class MUST be thread safe but not synchronized.</b>
	 * 
	 * @param name of requested java or groovy class.
	 * @param verify if registry should try to resolve underlying class information before
	 * it returns. If verification fails return value should be <code>null</code>. If verification
	 * is not performed client code should expect {@link ModelClassRegistryException} whenever accessing
	 * methods of the returned instance. 
	 * 
	 * @return information about requested class
	 */
	public abstract C getClass(String name, boolean verify);

	/**
	 * Returns information about java class. The class does not need to be used be PalIO and
	 * given information might be used by other application too.
	 * 
	 * @param aClass
	 * @return information about java class.
	 * @throws ModelClassRegistryException
	 */
	public C getClass(Class<?> aClass) throws ModelClassRegistryException {
		// A null class gives null, which callers use for a missing superclass or component type.
		if (aClass == null) {
			return null;
		}

		// Primitives are represented by their wrapper classes, so int and Integer resolve to the
		// same info.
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
				// void has no wrapper entry, so a void return type has a null result class.
				return null; // Not really an object
			}
		}

		// Unverified lookup; resolution errors surface later when data is accessed.
		return getClass(aClass.getName(), false);
	}

	/**
	 * Returns information about class named after simple wrapper class.
	 * The class does not need to be used be PalIO and given information
	 * might be used by other application too. If given method argument
	 * is <code>null</code> then also result is <code>null</code>.
	 * 
	 * @param clazz
	 * @return information about class named after simple wrapper class.
	 * @throws ModelClassRegistryException
	 */
	public C getClass(PalioClassInfo clazz) throws ModelClassRegistryException {
		return clazz != null ? getClass(clazz.getClassName(), false) : null;
	}

	/**
	 * Returns registered class information for given classes.
	 * 
	 * @see #getClass(Class)
	 * @param classes
	 * @return registered class information for given classes or empty list if input is <code>null</code>.
	 * @throws ModelClassRegistryException
	 */
	public List<C> getClasses(Class<?>... classes) throws ModelClassRegistryException {
		// Null or empty input gives an immutable empty list.
		if (classes == null || classes.length == 0) {
			return Collections.emptyList();
		}
		if (classes.length == 1) {
			// Singleton list is immutable and may hold null for an unresolvable class.
			return Collections.singletonList(getClass(classes[0]));
		}
		List<C> result = new ArrayList<C>(classes.length);
		for (Class<?> aClass : classes) {
			result.add(getClass(aClass));
		}
		return result;
	}

	/**
	 * Returns registered class information for given classes.
	 * 
	 * @see #getClass(String, boolean)
	 * @param names
	 * @return registered class information for given classes or empty list if input is <code>null</code>
	 * @throws ModelClassRegistryException
	 */
	public List<C> getClasses(String... names) throws ModelClassRegistryException {
		if (names == null || names.length == 0) {
			return Collections.emptyList();
		}
		if (names.length == 1) {
			return Collections.singletonList(getClass(names[0], false));
		}
		List<C> result = new ArrayList<C>(names.length);
		for (String name : names) {
			result.add(getClass(name, false));
		}
		return result;
	}

	/**
	 * Returns registered class information for given classes.
	 * 
	 * @param classes
	 * @return registered class information for given classes or empty list if input is <code>null</code>
	 * @throws ModelClassRegistryException
	 */
	public List<C> getClasses(List<? extends PalioClassInfo> classes)
		throws ModelClassRegistryException {
		if (classes == null || classes.isEmpty()) {
			return Collections.emptyList();
		}
		if (classes.size() == 1) {
			return Collections.singletonList(getClass(classes.get(0)));
		}
		List<C> result = new ArrayList<C>(classes.size());
		for (PalioClassInfo classInfo : classes) {
			result.add(getClass(classInfo));
		}
		return result;
	}

	/**
	 * <b>Implementation of this method MUST be <em>not</em> synchronized.</b>
	 * <p>
	 * This method should be used only by {@link PalioClassInfo} to make compatible
	 * them with implementation of {@link PalioClassRegistry} but it should not be
	 * used by user directly.<br/>
	 * To implement classes in custom way use custom class {@link PalioClassInternalData}
	 * and return custom instance implementing given interface.
	 * </p>
	 * <i>
	 * Note for custom registry implementers:
	 * You should postpone class access to this moment if possible. This way creating useless access
	 * to existing external server won't be performed.
	 * </i><br/>
	 * This method is used by {@link PalioClassInfo#getInternalData}.
	 *
	 * @param parent for which internal data are prepared.
	 * @return internal data for parent class.
	 * @throws ModelClassRegistryException
	 */
	public abstract PalioClassInternalData createInternalData(PalioClassInfo parent)
		throws ModelClassRegistryException;

}
