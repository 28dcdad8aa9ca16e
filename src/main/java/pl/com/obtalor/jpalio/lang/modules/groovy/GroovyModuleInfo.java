package pl.com.obtalor.jpalio.lang.modules.groovy;

/**
 * Groovy module information.
 */
public abstract class GroovyModuleInfo {

    /**
     * Get module name.
     * @return name
     */
    public abstract String getName();

    /**
     * Get module class name.
     * @return class name
     */
    public abstract String getClassName();

    /**
     * Get module version.
     * @return version info
     */
    public abstract String getVersion();

}
