package pl.com.obtalor.jpalio.lang.classes.palio;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;

/**
 * <p>
 * Implementation of {@link PalioClassInfo} used for mapping palio.jar.
 * </p>
 * This class should be used mainly by local registries.
 * 
 * @see PalioClassRegistry
 */
public class LocalPalioClassInfo extends PalioClassInfo {

	private final PalioClassRegistry registry;

	private final String className;

	/**
	 * Keeps only the class name, so the Class object itself is not held here; internal data
	 * reloads it.
	 */
	public LocalPalioClassInfo(PalioClassRegistry registry, Class aClass) {
		this.registry = registry;
		this.className = aClass.getName();
	}

	@Override
	public PalioClassRegistry getRegistry() {
		return registry;
	}

	@Override
	public String getClassName() {
		return className;
	}

	/**
	 * <i>Testing purposes only!</i>
	 */
	public boolean isAssignableFrom(LocalPalioClassInfo classInfo)
			throws ModelClassRegistryException {
		// Reflection gives the reference answer, which is cross-checked against the name-based
		// algorithm when assertions are enabled.
		boolean nativeResult = getInternalData().getWrappedClass()
				.isAssignableFrom(classInfo.getInternalData().getWrappedClass());
		boolean outResult = super.isAssignableFrom(classInfo);
		assert nativeResult == outResult;
		return nativeResult;
	}

}
