package torn.omea.framework.errors;

/**
 * A query found more objects than the caller allowed.
 */
public class TooManyObjectsException extends OmeaException
{
	static final long serialVersionUID = 1L;

	/**
	 * Raised when a select with maxAllowed above 0 would give more objects than that.
	 */
	public TooManyObjectsException( String message, int realNumber, int maxAllowed )
	{
		super( message );
	}
}
