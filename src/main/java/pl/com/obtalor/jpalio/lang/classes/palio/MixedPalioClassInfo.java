package pl.com.obtalor.jpalio.lang.classes.palio;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;

/**
 * <p>
 * Implementation of {@link PalioClassInfo} used for both parts of palio.jar
 * - mapped is performed first to local classes in Java and when there is no
 * local class then mapping to remote classes is done.
 * </p>
 * This class should be used mainly by local registries.
 * 
 * @see PalioClassRegistry
 */
public class MixedPalioClassInfo extends PalioClassInfo {

	private final MixedPalioClassRegistry registry;

	private final String className;

	public MixedPalioClassInfo(MixedPalioClassRegistry registry, String className) {
		this.registry = registry;
		this.className = className;
	}

	@Override
	public MixedPalioClassRegistry getRegistry() {
		return registry;
	}

	@Override
	public String getClassName() {
		return className;
	}

	/**
	 * <i>Testing purposes only!</i>
	 */
	public boolean isAssignableFrom(MixedPalioClassInfo classInfo)
			throws ModelClassRegistryException {
		Class thisWrappedClass = getInternalData().getWrappedClass();
		Class thatWrappedClass = classInfo.getInternalData().getWrappedClass();
		// Native comparison is possible only when both classes are local.
		if (thisWrappedClass == null || thatWrappedClass == null) {
			return super.isAssignableFrom(classInfo);
		}
		
		boolean nativeResult = getInternalData().getWrappedClass().isAssignableFrom(
				classInfo.getInternalData().getWrappedClass());
		
		boolean outResult = super.isAssignableFrom(classInfo);
		assert nativeResult == outResult;
		return nativeResult;
	}

}
