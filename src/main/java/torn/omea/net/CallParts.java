package torn.omea.net;

import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaIOException;

/**
 * The control messages of the protocol, and reading a reply that may be an error.
 */
public class CallParts
{
	private CallParts()
	{
	}

	public static final String CONFIRMATION = "#CONFIRMATION";
	public static final String SERVICE_CHANGE = "#SERVICE_CHANGE";
	public static final String SWITCH_TO_LISTENING = "#SWITCH_TO_LISTENING";
	public static final String KEEP_ALIVE = "#KEEP_ALIVE";

	/** The reply; a Throwable reply is thrown. */
	public static Object listenForResultOrError( Call call ) throws OmeaException
	{
		final Object result = call.listenTo();
		if( result instanceof OmeaException ) throw ( OmeaException )result;
		// Other throwables are wrapped, so callers only ever see OmeaException.
		if( result instanceof Throwable ) throw new OmeaException( ( Throwable )result );
		return result;
	}

	public static void listenForConfirmationOrError( Call call ) throws OmeaException
	{
		final Object result = listenForResultOrError( call );
		// Any other reply, null included, counts as a broken protocol rather than a server error.
		if( !CONFIRMATION.equals( result ) ) throw new OmeaIOException( "Confirmation expected: " + result );
	}
}
