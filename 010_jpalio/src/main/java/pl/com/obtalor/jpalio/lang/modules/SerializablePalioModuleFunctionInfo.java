/*
 * Holds function metadata fixed at construction and implements the matching rules used for
 * overload resolution. matches checks argument classes against the declared parameters, and
 * overloads checks whether each of this function's parameters is at least as specific as another
 * function's.
 */
package pl.com.obtalor.jpalio.lang.modules;

import java.io.Serializable;
import java.util.List;

public class SerializablePalioModuleFunctionInfo implements PalioModuleFunctionInfo, Serializable {

    /**
     * Back-reference to the module listing this function; SerializablePalioModuleInfo passes
     * itself here.
     */
    private final SerializablePalioModuleInfo module;
    private final String publicName;
    private final String internalName;
    private final Class resultClass;
    /**
     * Stored as given rather than copied, so later changes to the caller's list show up here.
     */
    private final List<Class> parameters;

    public SerializablePalioModuleFunctionInfo(SerializablePalioModuleInfo module, String publicName, String internalName,
                                               Class resultClass, List<Class> parameters) {
        this.module = module;
        this.publicName = publicName;
        this.internalName = internalName;
        this.resultClass = resultClass;
        this.parameters = parameters;
    }

    @Override
    public PalioModuleInfo getModule() {
        return module;
    }

    @Override
    public String getPublicName() {
        return publicName;
    }

    @Override
    public String getInternalName() {
        return internalName;
    }

    @Override
    public Class getResultClass() {
        return resultClass;
    }

    @Override
    public List<Class> getParameters() {
        return parameters;
    }

    /**
     * E.g. declared (Number) with Integer.class gives true, declared (Integer) with Number.class
     * gives false, and any arity difference gives false.
     */
    @Override
    public boolean matches(Class... parameters) {
        if (this.parameters.size() != parameters.length) {
            return false;
        }
        for (int j = 0; j < parameters.length; j++) {
            if (!this.parameters.get(j).isAssignableFrom(parameters[j])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean overloads(PalioModuleFunctionInfo function) {
        List<Class> secondParameters = function.getParameters();
        // The assertion runs only when assertions are enabled; getMatch compares only candidates
        // it has already filtered to equal arity.
        assert parameters.size() == secondParameters.size();

        for (int i = 0; i < parameters.size(); i++) {
            if (!secondParameters.get(i).isAssignableFrom(parameters.get(i))) {
                return false;
            }
        }
        return true;
    }
}
