package torn.omea.framework.errors;

/**
 * A failure of the connection to the server.
 */
public class OmeaIOException extends OmeaException
{
	static final long serialVersionUID = 1L;

	public OmeaIOException( String message )
	{
		super( message );
	}

	/**
	 * The cause is kept, so the underlying I/O error stays reachable through getCause.
	 */
	public OmeaIOException( Throwable cause )
	{
		super( cause );
	}
}
