package pl.com.obtalor.jpalio.lang.classes;

/**
 * Raised when class registry could not resolve underlying java class
 * information data for unknown reason. It wraps original exception
 * which caused it.
 */
public class ModelClassRegistryException extends Exception {

	/**
	 * Fixed so serialized instances stay compatible when the class changes.
	 */
	private static final long serialVersionUID = -6685050592496634736L;

	public ModelClassRegistryException(String message) {
		super(message);
	}

	public ModelClassRegistryException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Takes the message of the cause, used when wrapping lookup failures such as
	 * ClassNotFoundException.
	 */
	public ModelClassRegistryException(Throwable cause) {
		super(cause);
	}

}
