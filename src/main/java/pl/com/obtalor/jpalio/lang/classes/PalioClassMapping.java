package pl.com.obtalor.jpalio.lang.classes;

/**
 * Class mapping from Palio naming convention to Java and vice-versa. May be called in Palio script.
 */
public interface PalioClassMapping {

    /**
     * Return Java class name.
     *
     * @param name Palio class name
     * @return meaningful Java class name or {@link null} if there is no such
     */
    String getJavaClassName(String name);

    /**
     * Return Palio class name.
     *
     * @param name Java class name
     * @return meaningful Palio class name or {@link null} if there is no such
     */
    String getPalioClassName(String name);
}
