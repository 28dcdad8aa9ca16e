package pl.com.obtalor.jpalio.lang.classes;

/**
 * Class info based on data from both local and remote registry. DO NOT USE IN PALIO SCRIPT! All methods are MT safe, but
 * just returned values may not be.
 */
public class MixedPalioClassInfo extends PalioClassInfo {

    /**
     * Reference to registry.
     */
    private final MixedPalioClassRegistry registry;

    /**
     * Class' name.
     */
    private final String className;

    /**
     * Constructor.
     *
     * @param registry main registry
     * @param className class' name
     */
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

    public boolean isAssignableFrom(MixedPalioClassInfo classInfo) throws PalioClassRegistryException {
        Class thisWrappedClass = getInternalData().getWrappedClass();
        Class thatWrappedClass = classInfo.getInternalData().getWrappedClass();
        // Remote internal data has no wrapped Class, so the reflective cross-check is only
        // possible when both sides were loaded locally.
        if ((thisWrappedClass != null) && (thatWrappedClass != null)) {
            boolean nativeResult = getInternalData().getWrappedClass().isAssignableFrom(classInfo.getInternalData().getWrappedClass());
            boolean outResult = super.isAssignableFrom(classInfo);

            assert nativeResult == outResult;
            return nativeResult;
        } else {
            return super.isAssignableFrom(classInfo);
        }
    }

}
