/*
 * Describes one reflected method, with its return and parameter types resolved to class infos
 * through the parent's registry.
 */
package pl.com.obtalor.jpalio.lang.modules;

import java.lang.reflect.Method;
import java.util.List;

public class LocalPalioClassMethodInfo extends PalioClassMethodInfo {
    private final Method method;
    private final PalioClassInfo parent;
    private final PalioClassInfo resultClass;
    private final List<? extends PalioClassInfo> parameters;

    /**
     * Types are resolved once, here. The getters only return the stored values, and parameter
     * order follows Method.getParameterTypes.
     */
    public LocalPalioClassMethodInfo(PalioClassInfo parent, Method method) throws PalioClassRegistryException {
        this.parent = parent;
        this.resultClass = parent.getRegistry().getClass(method.getReturnType());
        this.method = method;
        parameters = parent.getRegistry().getClasses(method.getParameterTypes());
    }

    public PalioClassInfo getParent() {
        return parent;
    }

    public String getName() {
        return method.getName();
    }

    public PalioClassInfo getResultClass() throws PalioClassRegistryException {
        return resultClass;
    }

    public List<? extends PalioClassInfo> getParameters() throws PalioClassRegistryException {
        return parameters;
    }
}
