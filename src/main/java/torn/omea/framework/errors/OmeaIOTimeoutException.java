package torn.omea.framework.errors;

/**
 * No answer came within the listen timeout.
 */
public class OmeaIOTimeoutException extends OmeaIOException
{
	static final long serialVersionUID = 1L;

	/**
	 * A timeout is an OmeaIOException, so handlers of I/O failures catch it too.
	 */
	public OmeaIOTimeoutException( Throwable cause )
	{
		super( cause );
	}
}
