/*
 * Checked exception bound to the PalioServerException web fault, with PalioServerExceptionBean as
 * its fault bean.
 */
package pl.com.obtalor.jpalio;

import javax.xml.ws.WebFault;

/**
 * This is an exception thrown by the server side.
 * 
 */
@WebFault(name = "PalioServerException", faultBean = "pl.com.obtalor.jpalio.PalioServerExceptionBean")
public class PalioServerException extends Exception {

	public PalioServerException() {
	}

	public PalioServerException(String message) {
		super(message, null);
	}

	public PalioServerException(String message, Throwable cause) {
		super(message, cause);
	}

	public PalioServerException(String message, PalioServerExceptionBean bean) {
		// Joins both messages, so "Login failed" and "bad password" give "Login failed: bad
		// password"; a null bean throws NullPointerException.
		this(message + ": " + bean.getMessage());
	}

}
