/*
 * Stand-in for the portal server (not part of the designer): the server side of an object
 * service, which the designer reaches through OmeaServiceClient.
 */
package torn.omea.framework.net;

import java.util.Collection;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaIOException;
import torn.omea.framework.transaction.IsolatedContext;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.framework.transaction.TransactionNoticeDeliverConfirmation;
import torn.omea.net.BroadcastHandler;
import torn.omea.net.Call;
import torn.omea.net.Server;
import torn.omea.net.ServiceAgent;
import torn.omea.net.User;

/**
 * The server side of OmeaServiceClient: answers its requests over a context, runs the
 * transactions it opens on their calls, and tells every listening client of committed
 * transactions and of the context opening and closing. Errors are answered as values.
 */
public class OmeaServiceProvider implements ServiceAgent, ContextListener, OmeaCommunicationFlags
{
	private static final BroadcastHandler EVERYBODY = new BroadcastHandler() {
		public boolean sendToAnonymous( Object message )
		{
			return true;
		}

		public boolean sendToUser( User user, Object message )
		{
			return true;
		}
	};

	private final Server server;
	private final String service;
	private final OmeaContext context;

	public OmeaServiceProvider( Server server, String service, OmeaContext context )
	{
		this.server = server;
		this.service = service;
		this.context = context;
		context.addContextListener( this );
	}

	public void handleCall( Object request, Call call ) throws OmeaException
	{
		if( IS_CONTEXT_OPEN.equals( request ) ) call.say( Boolean.valueOf( context.isOpen() ) );
		else if( CREATE_TRANSACTION.equals( request ) ) runTransaction( call );
		else call.say( answer( context, null, request ) );
	}

	/** The reply to a read request, made in the transaction if there is one, or the error. */
	private static Object answer( OmeaContext reader, IsolatedContext transaction, Object request )
	{
		try
		{
			if( !( request instanceof Object[] ) ) throw new OmeaException( "Unknown request: " + request );
			final Object[] parts = ( Object[] )request;
			final boolean getById = GET_BY_ID.equals( parts[0] );
			if( getById || GET_BY_ID_IF_EXISTS.equals( parts[0] ) )
				return transaction != null ? transaction.get( ( OmeaObjectId )parts[1], getById ) : reader.get( ( OmeaObjectId )parts[1], getById );
			if( GET_BY_QUERY.equals( parts[0] ) )
			{
				final QueryResult result = transaction != null ? transaction.select( ( Query )parts[1] )
					: reader.select( ( Query )parts[1], parts.length > 2 ? ( ( Integer )parts[2] ).intValue() : 0 );
				final java.util.ArrayList<OmeaObject> objects = new java.util.ArrayList<OmeaObject>();
				while( result.hasNext() ) objects.add( result.next() );
				return objects.toArray( new OmeaObject[objects.size()] );
			}
			throw new OmeaException( "Unknown request: " + parts[0] );
		}
		catch( OmeaException e )
		{
			return e;
		}
	}

	/** Serves one transaction on its call until it is committed or rolled back. */
	private void runTransaction( Call call ) throws OmeaException
	{
		final IsolatedContext transaction;
		try
		{
			transaction = context.createTransaction();
		}
		catch( OmeaException e )
		{
			call.say( e );
			return;
		}
		boolean open = true;
		try
		{
			call.say( transaction.getTransactionId() );
			while( true )
			{
				final Object request = call.listenTo();
				if( ROLLBACK_TRANSACTION.equals( request ) )
				{
					open = false;
					transaction.rollbackAndClose();
					call.say( CONFIRMATION );
					return;
				}
				if( COMMIT_TRANSACTION.equals( request ) )
				{
					final TransactionNoticeDeliverConfirmation confirmation;
					try
					{
						confirmation = transaction.commitAndClose();
					}
					catch( OmeaException e )
					{
						call.say( e );
						continue;
					}
					open = false;
					try
					{
						call.say( confirmation.getNotice() );
						call.listenTo();
					}
					finally
					{
						confirmation.confirmNoticeDelivered();
					}
					return;
				}
				final Object[] parts = request instanceof Object[] ? ( Object[] )request : new Object[] { request };
				if( UPDATE_OBJECTS.equals( parts[0] ) || GET_CREATABLE.equals( parts[0] ) )
					try
					{
						if( UPDATE_OBJECTS.equals( parts[0] ) )
						{
							transaction.updateObjects( ( Collection<OmeaObject> )parts[1] );
							call.say( CONFIRMATION );
						}
						else call.say( transaction.buildTransitoryObject( ( Query )parts[1] ) );
					}
					catch( OmeaIOException e )
					{
						throw e;
					}
					catch( OmeaException e )
					{
						call.say( e );
					}
				else call.say( answer( context, transaction, request ) );
			}
		}
		finally
		{
			if( open ) transaction.rollbackAndClose();
		}
	}

	public void transactionCommited( TransactionNotice notice )
	{
		server.dispatchMessage( service, notice, EVERYBODY );
	}

	public void contextOpened()
	{
		server.dispatchMessage( service, CONTEXT_OPENED, EVERYBODY );
	}

	public void contextClosed()
	{
		server.dispatchMessage( service, CONTEXT_CLOSED, EVERYBODY );
	}

	/** Notifications go to every listening connection, so no user needs to be kept. */
	public void addNotificationListener( User user )
	{
	}

	public void removeNotificationListener( User user )
	{
	}
}
