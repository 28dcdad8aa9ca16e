/*
 * Builds the framework's exception objects, each with a message text read by key from the errors
 * resource bundle. Some messages get ": " and a detail appended. Methods return exceptions rather
 * than throwing them, so callers throw them. firstOmeaCause walks a chain of nested Omea
 * exceptions.
 */
package torn.omea.framework.errors;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.net.User;

public class OmeaErrors {

	private OmeaErrors() {
	}

	/**
	 * The bundle is loaded once when the class initializes; a missing key makes getString throw
	 * MissingResourceException.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("torn/omea/framework/errors/errors");

	public static OmeaObjectDoesNotExistException objectDoesNotExist(OmeaObjectId id) {
		return new OmeaObjectDoesNotExistException(bundle.getString("objectDoesNotExist") + ": " + id, id);
	}

	public static OmeaException contextNotConnected() {
		return new OmeaException(bundle.getString("contextNotConnected"));
	}

	public static OmeaIOException connectionShutdown() {
		return new OmeaIOException(bundle.getString("connectionShutdown"));
	}

	public static OmeaIOException serverShutdown() {
		return new OmeaIOException(bundle.getString("serverShutdown"));
	}

	public static OmeaException unknownService(String service) {
		return new OmeaException(bundle.getString("unknownService") + ": " + service);
	}

	public static OmeaException noSuchUser(User user) {
		return new OmeaException(bundle.getString("noSuchUser") + ": " + user);
	}

	public static OmeaException waitingForFreeCallTimeout() {
		return new OmeaException(bundle.getString("waitingForFreeCallTimeout"));
	}

	// tooManyObjects

	public static OmeaException tooManyObjects(int realNumber, int maxAllowed) {
		// The bundle text is a MessageFormat pattern that receives realNumber as argument 0 and
		// maxAllowed as argument 1; both numbers are also kept on the exception.
		return new TooManyObjectsException(MessageFormat.format(bundle.getString("tooManyObjects"), realNumber, maxAllowed), realNumber, maxAllowed);
	}

	// utilities

	public static Throwable firstOmeaCause(OmeaException exception) {
		// Returns the deepest OmeaException in an unbroken chain of Omea causes. For A caused by B
		// caused by an IOException, where A and B are OmeaExceptions, the result is B; if the
		// direct cause is not an OmeaException, the argument itself is returned.
		return exception.getCause() instanceof OmeaException ?
			firstOmeaCause((OmeaException)exception.getCause()) : exception;
	}
}
