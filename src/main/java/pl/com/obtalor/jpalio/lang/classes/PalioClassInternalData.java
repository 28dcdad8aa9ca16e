package pl.com.obtalor.jpalio.lang.classes;

import java.util.Collection;
import java.util.List;

/**
 * Internal data holding data querying from class.
 */
public interface PalioClassInternalData {

    /**
     * Get wrapped class (if it exists).
     *
     * @return wrapped class
     */
    Class getWrappedClass();

    /**
     * Get array component class (if it exists).
     *
     * @return array component class
     */
    PalioClassInfo getArrayComponent();

    /**
     * Test if class is interface.
     *
     * @return {@link true} value for interface
     */
    boolean isInterface();

    /**
     * Return super class.
     *
     * @return super class or {@link null} value
     */
    PalioClassInfo getSuperClass();

    /**
     * Return list of implemented interfaces.
     *
     * @return list of implemented interfaces (may be empty)
     */
    List<? extends PalioClassInfo> getInterfaces();

    /**
     * Return list of implemented methods.
     *
     * @return list of implemented methods (may be empty)
     */
    Collection<? extends PalioClassMethodInfo> getMethods();
}
