package pl.com.obtalor.jpalio.lang.modules;

/**
 * Maps between palio function names and java class names in both directions.
 */
public interface PalioClassMapping {

    /**
     * Returns java class name matching given palio function name
     */
    String getJavaClassName(String functionName);

    /**
     * Return palio function name to be used in source code matching given java class name
     */
    String getPalioClassName(String function);

}
