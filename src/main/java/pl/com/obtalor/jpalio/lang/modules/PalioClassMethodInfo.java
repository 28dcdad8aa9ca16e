/*
 * Base description of a callable method, with two parameter-wise comparisons built on
 * PalioClassInfo.isAssignableFrom.
 */
package pl.com.obtalor.jpalio.lang.modules;

import java.util.List;

public abstract class PalioClassMethodInfo {
    public abstract PalioClassInfo getParent();

    public abstract String getName();

    public abstract PalioClassInfo getResultClass() throws PalioClassRegistryException;

    public abstract List<? extends PalioClassInfo> getParameters() throws PalioClassRegistryException;

    /**
     * True when the argument count equals the parameter count and each declared parameter accepts
     * the argument at its position; no parameters and no arguments also match.
     */
    public boolean matches(PalioClassInfo ... parameters) throws PalioClassRegistryException {
        List<? extends PalioClassInfo> thisParameters = getParameters();
        if (thisParameters.size() != parameters.length) {
            return false;
        }
        if (thisParameters.isEmpty()) {
            return true;
        }
        for (int j = 0; j < thisParameters.size(); j++) {
            if (!thisParameters.get(j).isAssignableFrom(parameters[j])) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when each of this method's parameters is assignable to the matching parameter of
     * function, so this method is at least as specific. For example, bar(String) overloads
     * bar(Object), but not the reverse. getMatch uses this to drop the less specific candidate.
     */
    public boolean overloads(PalioClassMethodInfo function) throws PalioClassRegistryException {
        List<? extends PalioClassInfo> thisParameters = getParameters();
        List<? extends PalioClassInfo> parameters = function.getParameters();
        if (thisParameters.size() != parameters.size()) {
            return false;
        }
        if (thisParameters.isEmpty()) {
            return true;
        }
        for (int i = 0; i < thisParameters.size(); i++) {
            if (!parameters.get(i).isAssignableFrom(thisParameters.get(i))) {
                return false;
            }
        }
        return true;
    }
}
