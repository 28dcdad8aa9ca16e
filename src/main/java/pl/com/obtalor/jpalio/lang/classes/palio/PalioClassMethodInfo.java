package pl.com.obtalor.jpalio.lang.classes.palio;

import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;

/**
 * This class represents simplified, mapping like representation of
 * Java method of the class.
 *
 */
public abstract class PalioClassMethodInfo {

	public abstract PalioClassInfo getParent();

	public abstract String getName();

	public abstract PalioClassInfo getResultClass() throws ModelClassRegistryException;

	public abstract List<? extends PalioClassInfo> getParameters() throws ModelClassRegistryException;

	/**
	 * Verifies if method signature matches the set of given classes as
	 * set of parameters.
	 *
	 * @param parameters class information simplified instances of real Java
	 * classes
	 * @return if the method signature matches the set of given classes
	 * @throws ModelClassRegistryException
	 */
	public boolean matches(PalioClassInfo... parameters) throws ModelClassRegistryException {
		List<? extends PalioClassInfo> thisParameters = getParameters();
		// Arity must match exactly; varargs are not expanded.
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
	 * Verifies if given method signature is compatible in overloading
	 * sense with the one given.
	 *
	 * Checking if signatures are equal is equivalent to checking if
	 * first overloads second and second overloads first.
	 *
	 * @param function
	 * @return if given signature matches the one given for this model
	 * @throws ModelClassRegistryException
	 */
	public boolean overloads(PalioClassMethodInfo function) throws ModelClassRegistryException {
		List<? extends PalioClassInfo> thisParameters = getParameters();
		List<? extends PalioClassInfo> parameters = function.getParameters();

		if (thisParameters.size() != parameters.size()) {
			return false;
		}
		if (thisParameters.isEmpty()) {
			return true;
		}
		for (int i = 0; i < thisParameters.size(); i++) {
			// This method overloads the other when each of its parameters is assignable to the
			// other's, so it is at least as specific.
			if (!parameters.get(i).isAssignableFrom(thisParameters.get(i))) {
				return false;
			}
		}
		return true;
	}

}
