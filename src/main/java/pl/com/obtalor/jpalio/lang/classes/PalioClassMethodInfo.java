package pl.com.obtalor.jpalio.lang.classes;

import java.util.List;

/**
 * Info about class method. All methods are MT safe.
 */
public abstract class PalioClassMethodInfo {

    /**
     * @return parent class
     */
    public abstract PalioClassInfo getParent();

    /**
     * @return name of method
     */
    public abstract String getName();

    /**
     * @return result class
     * @throws PalioClassRegistryException on exception from headers querying
     */
    public abstract PalioClassInfo getResultClass() throws PalioClassRegistryException;

    /**
     * @return parameter classes
     * @throws PalioClassRegistryException on exception from headers querying
     */
    public abstract List<? extends PalioClassInfo> getParameters() throws PalioClassRegistryException;

    /**
     * Test if method is matching with parameter classes: every parameter class of this method must be assignable from the given
     * class at the same position. Keep in mind that parameter order is important.
     *
     * @param parameters parameter list (if empty, matching without parameters)
     * @return {@link true} if this method matches given parameter lists
     * @throws PalioClassRegistryException on exception from 'headers' querying
     */
    public boolean matches(PalioClassInfo...parameters) throws PalioClassRegistryException {
        // Variable holding method's parameter class collection.
        List<? extends PalioClassInfo> thisParameters = getParameters();

        // Checking number of parameters.
        if (thisParameters.size() != parameters.length) {
            return false;
        }

        // Checking parameter classes.
        if (thisParameters.isEmpty()) {
            // Simple path - swiftly no parameters.
            return true;
        } else {
            // More complex path - matching indexed parameter classes with each other.
            for(int j = 0; j < thisParameters.size(); ++j) {
                // The direction is a method parameter of type Number accepting a given Integer,
                // never the reverse.
                if (!(thisParameters.get(j).isAssignableFrom((parameters[j])))) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Returns {@link true} if this method overloads a param method. This method overloads a param method if number of parameters
     * is the same; and every parameter class of param method is assignable from the same parameter class of this method.
     *
     * @param function method in question
     * @return {@link true} if this method overloads param method
     */
    public boolean overloads(PalioClassMethodInfo function) throws PalioClassRegistryException {
        List<? extends PalioClassInfo> thisParameters = getParameters();
        List<? extends PalioClassInfo> parameters = function.getParameters();
        // Invalid when different parameter numbers.
        if (thisParameters.size() != parameters.size()) {
            return false;
        }

        // Checking parameter classes.
        if (thisParameters.isEmpty()) {
            // Simple path - swiftly no parameters.
            return true;
        } else {
            // More complex path - matching indexed parameter classes with each other.
            for(int i = 0; i < thisParameters.size(); ++i) {
                // Here the roles are reversed compared with matches: this method is more specific
                // when each of its parameters fits the other's, e.g. (Integer) overloads (Number).
                if (!(parameters.get(i).isAssignableFrom(thisParameters.get(i)))) {
                    return false;
                }
            }

            return true;
        }
    }
}
