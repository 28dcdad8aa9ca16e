package pl.com.obtalor.jpalio;

/**
 * This is an exception thrown by client side, causing a problem.
 * 
 */
public class PalioClientException extends Exception {

	/**
	 * Used for failures detected on the client before or while talking to the server, as opposed
	 * to faults reported by the server.
	 */
	public PalioClientException(String message) {
		super(message);
	}

	public PalioClientException(String message, Throwable cause) {
		super(message, cause);
	}

}
