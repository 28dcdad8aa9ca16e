/*
 * Class info for the mixed registry that keeps only its name and registry. The registry decides
 * lazily whether its data comes from local reflection or from the remote registry.
 */
package pl.com.obtalor.jpalio.lang.modules;

public class MixedPalioClassInfo extends PalioClassInfo {
    private final MixedPalioClassRegistry registry;
    private final String className;

    public MixedPalioClassInfo(MixedPalioClassRegistry registry, String className) throws PalioClassRegistryException {
        this.registry = registry;
        this.className = className;
    }

    public MixedPalioClassRegistry getRegistry() {
        return registry;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Overload used when the argument's static type is MixedPalioClassInfo. If either side reports
     * no wrapped Class, only the name-based base test is used. Otherwise Class.isAssignableFrom
     * decides, and enabled assertions compare it with the base test.
     */
    public boolean isAssignableFrom(MixedPalioClassInfo classInfo) throws PalioClassRegistryException {
        Class thisWrappedClass = getInternalData().getWrappedClass();
        Class thatWrappedClass = classInfo.getInternalData().getWrappedClass();
        if (thisWrappedClass == null || thatWrappedClass == null) {
            return super.isAssignableFrom(classInfo);
        }
        boolean nativeResult = getInternalData().getWrappedClass().isAssignableFrom(classInfo.getInternalData().getWrappedClass());
        boolean outResult = super.isAssignableFrom(classInfo);
        assert nativeResult == outResult;
        return nativeResult;
    }
}
