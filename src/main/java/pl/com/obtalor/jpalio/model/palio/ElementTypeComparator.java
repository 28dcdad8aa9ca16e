package pl.com.obtalor.jpalio.model.palio;

import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;

/**
 * Compares expressions against expected classes by class name only.
 */
public class ElementTypeComparator {
	
	/**
	 * Check and return if each expression in children list is expected class type (or equals to) 
	 * 
	 * @param expectedClassInfo expected class to match
	 * @param children list of expressions to match
	 * 
	 * @return true if each children is expected type or false if not
	 */
	public static boolean isOneTypeExpression(PalioClassInfo expectedClassInfo, List<PalioModelExpression> children) throws ModelClassRegistryException {
		// An empty list gives true.
		for(PalioModelExpression child : children) {
			if(!child.getResultClass().getClassName().equals(expectedClassInfo.getClassName())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Check each expression is same as one of <code>expectedClassesInformations</code>
	 * 
	 * @param expectedClassesInformations list of classes
	 * @param children list of expression elements
	 * 
	 * @return true if each element is same as one of expectedClassesInformations or false if not
	 */
	public static boolean isSameTypeExpression(List<PalioClassInfo> expectedClassesInformations, List<PalioModelExpression> children) throws ModelClassRegistryException {
		// Each child must match some expected class; with no children the result is true, with no
		// expected classes and some children it is false.
		for(PalioModelExpression child : children) {
			boolean match = false;
			for(PalioClassInfo expectedClassInfo : expectedClassesInformations) {
				if(child.getResultClass().getClassName().equals(expectedClassInfo.getClassName())) {
					match = true;
					break;
				}
			}
			if(!match) {
				return false;
			}
		}
		return true;
	}
}
