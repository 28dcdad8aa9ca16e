package pl.com.obtalor.jpalio.model.palio;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.palio.SharedPalioClassInfo;

/**
 * An expression without a name, so its name offsets are its element offsets.
 */
public abstract class PalioModelExpression extends PalioModelElement {

	/**
	 * Default return type class. If return not calculated then return Object class
	 * Overwrite this method on calculated elements.
	 * 
	 * @return Object class
	 */
	public PalioClassInfo getResultClass() throws ModelClassRegistryException {
		return SharedPalioClassInfo.getClassObject();
	}
	
	/**
	 * @return expression not have name. Return start offset...
	 */
	public int getNameStartOffset() {
		return getElementStart();
	}

	/**
	 * @return expression not have name. Return end offset...
	 */
	public int getNameEndOffset() {
		return getElementEnd();
	}

}
