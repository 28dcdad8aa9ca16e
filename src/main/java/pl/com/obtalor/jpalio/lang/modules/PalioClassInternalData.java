/*
 * Per-class structural data that a registry builds on demand, that PalioClassInfo caches weakly,
 * and to which PalioClassInfo forwards its getters.
 */
package pl.com.obtalor.jpalio.lang.modules;

import java.util.Collection;
import java.util.List;

public interface PalioClassInternalData {
    Class getWrappedClass();

    PalioClassInfo getArrayComponent();

    boolean isInterface();

    PalioClassInfo getSuperClass();

    List<? extends PalioClassInfo> getInterfaces();

    Collection<? extends PalioClassMethodInfo> getMethods();
}
