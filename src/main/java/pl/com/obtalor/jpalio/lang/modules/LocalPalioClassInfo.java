/*
 * Class info for the local registry that keeps only the registry and the class name; everything
 * else is loaded lazily by the base class.
 */
package pl.com.obtalor.jpalio.lang.modules;

public class LocalPalioClassInfo extends PalioClassInfo {
    private final PalioClassRegistry registry;
    private final String className;
    
    public LocalPalioClassInfo(PalioClassRegistry registry, Class aClass) throws PalioClassRegistryException {
        this.registry = registry;
        className = aClass.getName();
    }

    public PalioClassRegistry getRegistry() {
        return registry;
    }

    public String getClassName() {
        return className;
    }
    
    /**
     * This overloads rather than overrides the base method, so it runs only when the argument's
     * static type is LocalPalioClassInfo. It returns the result of Class.isAssignableFrom, and
     * with assertions enabled it checks that the name-based walk agrees.
     */
    public boolean isAssignableFrom(LocalPalioClassInfo classInfo) throws PalioClassRegistryException {
        boolean nativeResult = getInternalData().getWrappedClass().isAssignableFrom(classInfo.getInternalData().getWrappedClass());
        boolean outResult = super.isAssignableFrom(classInfo);
        assert nativeResult == outResult;
        return nativeResult;
    }
}
