package pl.com.obtalor.jpalio.lang.classes;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Return information about class method from local registry.
 */
public class LocalPalioClassMethodInfo extends PalioClassMethodInfo {

    /**
     * Reference to parent class.
     */
    private final PalioClassInfo parent;

    /**
     * Resulting class.
     */
    private final PalioClassInfo resultClass;

    /**
     * Method in question.
     */
    private final Method method;

    /**
     * List of method's parameters.
     */
    private final List<? extends PalioClassInfo> parameters;

    /**
     * Constructor
     *
     * @param parent parent class
     * @param method method in question
     * @throws PalioClassRegistryException on any exception from 'headers' querying
     */
    public LocalPalioClassMethodInfo(PalioClassInfo parent, Method method) throws PalioClassRegistryException {
        this.parent = parent;
        // Primitive return types are mapped to their wrapper classes by the registry, and void
        // maps to null, so resultClass is null for void methods.
        this.resultClass = parent.getRegistry().getClass(method.getReturnType());
        this.method = method;
        // Parameter types are resolved once here, so every parameter class is loaded when the
        // owning class's internal data is built.
        this.parameters = parent.getRegistry().getClasses(method.getParameterTypes());
    }

    @Override
    public PalioClassInfo getParent() {
        return parent;
    }

    @Override
    public String getName() {
        return method.getName();
    }

    @Override
    public PalioClassInfo getResultClass() throws PalioClassRegistryException {
        return resultClass;
    }

    @Override
    public List<? extends PalioClassInfo> getParameters() throws PalioClassRegistryException {
        return parameters;
    }
}
