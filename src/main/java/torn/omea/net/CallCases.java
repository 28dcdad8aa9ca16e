package torn.omea.net;

import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaIOException;
import torn.omea.framework.errors.OmeaIOTimeoutException;

/**
 * The common exchanges with a service: a query (request and reply), a message (request only) and
 * the authorized user. A call that failed on IO (not on a timeout) is restarted and the request
 * sent once more; the reply is returned as it came, an error too.
 */
public class CallCases
{
	private CallCases()
	{
	}

	public static abstract class Case
	{
		public Object call() throws OmeaException
		{
			return call( null );
		}

		/** A null timeout keeps the default one. */
		public abstract Object call( TimePeriod timeout ) throws OmeaException;
	}

	private static Object exchange( Client client, Call call, Object request, boolean reply, TimePeriod timeout ) throws OmeaException
	{
		if( timeout != null ) call.setListenTimeout( timeout );
		try
		{
			call.say( request );
			// A message reads nothing back and returns null.
			return reply ? call.listenTo() : null;
		}
		catch( OmeaIOTimeoutException e )
		{
			// A timeout is not retried, because the request may already have reached the server.
			throw e;
		}
		catch( OmeaIOException e )
		{
			client.restartCall( call );
			// Set again because restartCall leaves the default listen timeout in place.
			if( timeout != null ) call.setListenTimeout( timeout );
			// There is only one retry; a second IO failure goes to the caller.
			call.say( request );
			return reply ? call.listenTo() : null;
		}
	}

	private static Case exchange( final Client client, final String service, final Object request, final boolean reply )
	{
		return new Case() {
			public Object call( TimePeriod timeout ) throws OmeaException
			{
				// Each invocation takes its own call and always gives it back, so one Case can be
				// called repeatedly.
				final Call call = client.newCall( service );
				try
				{
					return exchange( client, call, request, reply, timeout );
				}
				finally
				{
					client.finishCall( call );
				}
			}
		};
	}

	public static Case query( Client client, String service, Object request )
	{
		return exchange( client, service, request, true );
	}

	public static Case message( Client client, String service, Object request )
	{
		return exchange( client, service, request, false );
	}

	public static Case getAuthorizedUser( final Client client )
	{
		return new Case() {
			public Object call( TimePeriod timeout ) throws OmeaException
			{
				// Reads the user stored at authorization; nothing is sent and the timeout is
				// ignored.
				final Call call = client.newCall( "/std" );
				try
				{
					return call.getAuthorizedUser();
				}
				finally
				{
					client.finishCall( call );
				}
			}
		};
	}
}
