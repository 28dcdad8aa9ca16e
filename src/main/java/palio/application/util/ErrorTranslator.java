/*
 * Converts a Throwable into a user-facing message built from localized texts in a resource bundle.
 * getErrorMessage dispatches on the exception type to a getMessageFor overload. The overloads for
 * wrapper exceptions call back into getErrorMessage on the nested cause, so a chain of wrapped
 * exceptions becomes multi-line text. The brief flag only removes the PalioException header text.
 */
package palio.application.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import palio.PalioException;

import torn.dynamic.DynamicInvocationException;
import torn.omea.framework.errors.OmeaException;
import torn.omea.utils.JavaUtils;

public class ErrorTranslator {
	/**
	 * Loaded once when the class initialises; getString throws MissingResourceException if any key
	 * used below is absent.
	 */
	private final static ResourceBundle bundle = ResourceBundle.getBundle("palio/application/text/errors");

	public static String getErrorMessage(Throwable ex) {
		return getErrorMessage(ex, false);
	}

	/**
	 * Tekst ostrzeżenia i błędu.
	 */
	public static String getErrorMessage(Throwable ex, boolean brief) {
		// The order of checks matters: any type not listed but carrying a cause is replaced by
		// that cause, and its own message is dropped.
		if (ex instanceof OmeaException) {
			return getMessageFor((OmeaException) ex, brief);

		} else if (ex instanceof PalioException) {
			return getMessageFor((PalioException)ex, brief);

		} else if (ex instanceof SQLException) {
			return getMessageFor((SQLException)ex);

		} else if (ex instanceof IOException) {
			return getMessageFor((IOException)ex);
			
		} else if (ex instanceof DynamicInvocationException) {
			return getMessageFor((DynamicInvocationException)ex);
			
		} else if (ex.getCause()!=null) {
			return getErrorMessage(ex.getCause(),brief);
		}
		return getMessageFor(ex);
	}

	private static String getMessageFor(Throwable cause) {
		String msg = cause.getMessage();
        if (msg==null) return cause.getClass().getName(); 
		// A message such as "Disk full" becomes "Disk full."; a message ending in a newline is
		// left unchanged.
		return msg.endsWith("\n")?msg:msg+".";
	}
 
	private static String getMessageFor(OmeaException ex, boolean brief) {
		Throwable cause = ex.getCause();
		String msg = ex.getMessage();
		if (cause == null)
			return msg;
		else if(!JavaUtils.isEmpty(msg) && !msg.equals(cause.toString()))
			return msg + "\n" + getErrorMessage(cause, brief);
		else
			return getErrorMessage(cause, brief);
	}

	private static String getMessageFor(PalioException ex, boolean brief) {
		Throwable cause = ex.getException();
		// An exception that names itself as its cause would recurse forever, so it is treated as
		// having no cause.
		if (cause == null || cause == ex) {
			return ex.getMessage();
		} else {
			// The nested part is always rendered briefly, so a chain of PalioExceptions shows the
			// header at most once.
			return (brief ? "" : bundle.getString("PalioException")) + 
                   (ex.getCore() == null ? "" : ex.getCore()) + '\n' +
                   getErrorMessage(cause, true);
		}
	}

	private static String getMessageFor(SQLException ex) {
		String msg = ex.getMessage();
		// Any message mentioning "connection", in any letter case, is replaced by a fixed bundle
		// text, and the driver's own wording is dropped.
		if(msg.toLowerCase().indexOf("connection") != -1) {
			return bundle.getString("SQLException(connection)");
		} else {		
			return bundle.getString("SQLException") + ' ' + ex.getMessage();
		}
	}

	private static String getMessageFor(DynamicInvocationException ex) {
		Throwable cause = ex.getNestedException();
		String msg = ex.getMessage();
		// Same rule as the OmeaException case, except that nested causes are always rendered with
		// brief set to false.
		if (cause == null)
			return msg;
		else if(!JavaUtils.isEmpty(msg) && !msg.equals(cause.toString()))
			return msg + "\n" + getErrorMessage(cause, false);
		else
			return getErrorMessage(cause, false);
	}

	

	private static String getMessageFor(IOException ex) {
		// Socket exceptions that match none of these tests fall through to the general checks
		// below and end with the plain IOException text.
		if (ex instanceof SocketException) {
			if (ex instanceof NoRouteToHostException) {
				return bundle.getString("NoRouteToHostException");
			} else if (ex instanceof ConnectException) {
				return bundle.getString("ConnectException");
			} else  if(ex.getMessage().toLowerCase().indexOf("connection reset") != -1) {
				return bundle.getString("SocketException(connection)");
			} else if(ex.getMessage().toLowerCase().indexOf("network") != -1) {
				return bundle.getString("SocketException(network)");
			}
		}
		if (ex instanceof UnknownHostException) {
			// The exception message is passed as argument 0 to the bundle pattern.
			return MessageFormat.format(bundle.getString(
				"UnknownHostException"), new Object[] { ex.getMessage() });
		} else if (ex instanceof InterruptedIOException) {
			return bundle.getString("InterruptedIOException");
		} else if (ex instanceof EOFException) {
			return bundle.getString("EOFException");
		} else {
			return bundle.getString("IOException") + ex.getMessage();
		} 		
	}
}
