package pl.com.obtalor.jpalio.lang.classes;

/**
 * Class info based on nonremote data. DO NOT USE IN PALIO SCRIPT! All methods are MT safe, but just returned values may
 * not be.
 */
public class LocalPalioClassInfo extends PalioClassInfo {

    /**
     * Reference to registry.
     */
    private final PalioClassRegistry registry;

    /**
     * Class' name.
     */
    private final String className;

    /**
     * Constructor.
     *
     * @param registry main registry
     * @param aClass wrapped class
     */
    public LocalPalioClassInfo(PalioClassRegistry registry, Class aClass) {
        this.registry = registry;
        // Only the name is kept, not the Class itself; internal data is reloaded by name through
        // the registry's class loader when it is needed.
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

    public boolean isAssignableFrom(LocalPalioClassInfo classInfo) throws PalioClassRegistryException {
        // Both the reflective check and the generic hierarchy walk are computed; with assertions
        // enabled a disagreement fails fast, otherwise the reflective answer wins.
        boolean nativeResult = getInternalData().getWrappedClass().isAssignableFrom(classInfo.getInternalData().getWrappedClass());
        boolean outResult = super.isAssignableFrom(classInfo);

        assert nativeResult == outResult;
        return nativeResult;
    }

}
