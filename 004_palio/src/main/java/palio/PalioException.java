/*
 * Defines an exception that carries an integer code, a message text held in core, an optional
 * extension object and a logger name, alongside an optional cause. The static putException methods
 * wrap any throwable, but return an existing PalioException as is, so repeated wrapping through
 * them never nests. getMessage, toString and both printStackTrace overloads build their text from
 * core, extension and cause. Stack traces come from the cause whenever there is one.
 * createTransportableException can swap a non-standard SQLException cause for a plain
 * java.sql.SQLException copy while keeping code, core, extension and logger.
 */
package palio;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.SQLException;

public class PalioException extends Exception
	{
	static final long serialVersionUID = 6652050254724587414L;
	public static final int DEDICATED_RECONNECT = 1;
	private int code;
	private String core;
	private Object extension;
	private String logger;

	public static PalioException putException(Throwable t)
		{
		if(t instanceof PalioException)
			return (PalioException) t;
		return new PalioException(null, t);
		}

	/**
	 * Unlike the other overloads, this one overwrites the logger of an existing PalioException
	 * with the given value, even when that value is null.
	 */
	public static PalioException putException(Throwable t, String logger)
		{
		if(t instanceof PalioException)
			{
			((PalioException) t).setLogger(logger);
			return (PalioException) t;
			}
		return new PalioException(null, t, logger);
		}

	/**
	 * When t is already a PalioException, the message argument is discarded and t is returned
	 * unchanged; the same holds for the overload below.
	 */
	public static PalioException putException(String message, Throwable t)
		{
		if(t instanceof PalioException)
			return (PalioException) t;
		return new PalioException(message, t);
		}

	public static PalioException putException(String message, Throwable t, String logger)
		{
		if(t instanceof PalioException)
			return (PalioException) t;
		return new PalioException(message, t, logger);
		}

	public PalioException()
		{
		}

	public PalioException(Throwable cause)
		{
		this(null, cause);
		}

	public PalioException(Exception cause)
		{
		this(null, cause);
		}

	public PalioException(String core)
		{
		this.core = core;
		}

	public PalioException(String core, Throwable cause)
		{
		super(cause);
		this.core = core;
		}

	public PalioException(String core, Throwable cause, String logger)
		{
		super(cause);
		this.core = core;
		this.logger = logger;
		}

	public PalioException(String core, Object extension)
		{
		this.core = core;
		this.extension = extension;
		}

	public PalioException(int code)
		{
		this.code = code;
		}

	public PalioException(int code, String core)
		{
		this.code = code;
		this.core = core;
		}

	public PalioException(int code, Throwable cause)
		{
		super(cause);
		this.code = code;
		this.core = null;
		this.extension = null;
		}

	public PalioException(int code, String core, Throwable cause)
		{
		super(cause);
		this.code = code;
		this.core = core;
		}

	public final int getCode()
		{
		return code;
		}

	public final String getCore()
		{
		return core;
		}

	public final Object getExtension()
		{
		return extension;
		}

	public final Throwable getException()
		{
		return this.getCause();
		}

	/**
	 * Joins the parts as "core extension | cause" and leaves out any part that is null; all three
	 * null gives an empty string. For an SQLException cause the vendor error code is inserted. For
	 * example, core "Query failed" with an SQLException of error code 942 gives "Query failed |
	 * 942 : java.sql.SQLException: ...". The 20 plus part lengths only presizes the builder.
	 */
	public final String getMessage()
		{
		int length = 20;

		if(core != null)
			length += core.length();

		String extensionMessage = null;
		if(extension != null)
			{
			extensionMessage = extension.toString();
			length += extensionMessage.length();
			}

		Throwable cause = this.getCause();
		String causeMessage = null;
		if(cause != null)
			{
			causeMessage = cause.toString();
			length += causeMessage.length();
			}

		StringBuilder builder = new StringBuilder(length);
		if(core != null)
			builder.append(core);

		if(extension != null)
			builder.append(' ').append(extensionMessage);

		if(cause != null)
			{
			builder.append(" | ");
			if(cause instanceof SQLException)
				builder.append(((SQLException) cause).getErrorCode()).append(" : ");
			builder.append(causeMessage);
			}

		return builder.toString();
		}

	/**
	 * Returns this so the call can be chained into a throw statement.
	 */
	public final PalioException setMessage(String core, Object extension)
		{
		this.core = core;
		this.extension = extension;
		return this;
		}

	public final PalioException setMessage(String core)
		{
		this.core = core;
		this.extension = null;
		return this;
		}

	public final String getLocalizedMessage()
		{
		return getMessage();
		}

	/**
	 * Reports the cause's frames rather than where this wrapper was built, so a wrapped failure
	 * points at its real origin.
	 */
	public final StackTraceElement[] getStackTrace()
		{
		return (getCause() != null) ? getCause().getStackTrace() : super.getStackTrace();
		}

	public void printStackTrace(PrintStream out)
		{
		// Locking the stream keeps the message line and the cause's trace together for other
		// writers that lock the same stream.
		synchronized(out)
			{
			if(getCause() != null)
				{
				out.println(getMessage());
				getCause().printStackTrace(out);
				}
			else
				super.printStackTrace(out);
			}
		}

	public void printStackTrace(PrintWriter out)
		{
		synchronized(out)
			{
			if(getCause() != null)
				{
				out.println(getMessage());
				getCause().printStackTrace(out);
				}
			else
				super.printStackTrace(out);
			}
		}

	public void setStackTrace(StackTraceElement[] stackTrace)
		{
		super.setStackTrace(stackTrace);
		}

	public final String toString()
		{
		return getMessage();
		}

	public final String getLogger()
		{
		return logger;
		}

	public final void setLogger(String logger)
		{
		this.logger = logger;
		}

	/**
	 * Returns e itself unless its cause is an SQLException whose last chained exception has a
	 * class name not starting with "java". In that case the copy keeps only that last exception's
	 * message, SQL state, error code and frames; earlier chain entries and its own cause are
	 * dropped.
	 */
	public static PalioException createTransportableException(PalioException e)
		{
		Throwable cause = e.getCause();
		if(cause == null)
			return e;
		if(!(cause instanceof SQLException))
			return e;
		SQLException current = (SQLException) cause;
		while(current.getNextException() != null)
			current = current.getNextException();

		String className = current.getClass().getName();
		// java.sql.SQLException and its standard subclasses have names starting with "java", so
		// they are left in place.
		if(className.startsWith("java"))
			return e;

		cause = new SQLException(current.getMessage(), current.getSQLState(), current.getErrorCode());

		cause.setStackTrace(current.getStackTrace());

		// Fields are copied directly because no constructor takes all four together with a cause;
		// code stays 0 otherwise.
		PalioException result = new PalioException(cause);
		result.code = e.code;
		result.core = e.core;
		result.extension = e.extension;
		result.logger = e.logger;
		return result;
		}

	public PalioException createTransportableException()
		{
		return createTransportableException(this);
		}
	}
