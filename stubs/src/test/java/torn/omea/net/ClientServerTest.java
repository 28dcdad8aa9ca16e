package torn.omea.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import palio.services.designer.PalioMetaData;
import torn.omea.framework.cache.ObjectCacheContext;
import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.MemoryContext;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.net.OmeaServiceClient;
import torn.omea.framework.net.OmeaServiceProvider;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.omea.framework.transaction.TransactionNotice;

class ClientServerTest
{
	private static final String SERVICE = "test.objects";

	static class TestUser implements User
	{
		private final String login;

		TestUser( String login )
		{
			this.login = login;
		}

		public boolean equals( Object other )
		{
			return other instanceof TestUser && login.equals( ( ( TestUser )other ).login );
		}

		public int hashCode()
		{
			return login.hashCode();
		}
	}

	private static final Timeouts TIMEOUTS = new Timeouts() {
		public TimePeriod authorizationTimeout() { return new TimePeriod( 10000 ); }
		public TimePeriod defaultTimeout() { return new TimePeriod( 10000 ); }
		public TimePeriod listenNoMessageTimeout() { return new TimePeriod( 30000 ); }
		public TimePeriod listenRecallTime() { return new TimePeriod( 200 ); }
		public TimePeriod waitingForFreeCall() { return new TimePeriod( 10000 ); }
	};

	private static DefaultClient client( DefaultServer server, final String login, final String password )
	{
		return new DefaultClient( "127.0.0.1", server.getLocalPort(), 2, new GenericClient.Delegate() {
			public void subscriptionStarted() { }
			public void subscriptionFailed( OmeaException e ) { }
			public void authorization( Call call ) throws OmeaException
			{
				call.say( new Object[] { "test", login, password } );
			}
		}, TIMEOUTS );
	}

	@Test
	void objectsTravelBothWaysAndCommitsReachOtherClients() throws Exception
	{
		final DefaultServer server = new DefaultServer( 0, new GenericServer.Delegate() {
			public User performAuthorization( Call call ) throws OmeaException
			{
				final Object[] logon = ( Object[] )call.listenTo();
				if( !"secret".equals( logon[2] ) ) throw new OmeaException( "Wrong password" );
				return new TestUser( ( String )logon[1] );
			}
		} );
		server.enableStandardUtilities();
		server.setServiceProvider( SERVICE, new OmeaServiceProvider( server, SERVICE, new MemoryContext( PalioMetaData.getInstance() ) ) );
		final DefaultClient writer = client( server, "ann", "secret" ), reader = client( server, "bob", "secret" ), intruder = client( server, "eve", "guess" );
		try
		{
			assertEquals( new TestUser( "ann" ), CallCases.getAuthorizedUser( writer ).call() );
			final OmeaException refused = assertThrows( OmeaException.class, () -> CallCases.query( intruder, "/std", "PING" ).call() );
			assertEquals( "Wrong password", refused.getMessage() );

			final OmeaServiceClient readerContext = new OmeaServiceClient( reader, SERVICE, PalioMetaData.getInstance() );
			final CountDownLatch opened = new CountDownLatch( 1 ), committed = new CountDownLatch( 1 );
			final AtomicReference<TransactionNotice> notice = new AtomicReference<TransactionNotice>();
			readerContext.addContextListener( new ContextListener() {
				public void transactionCommited( TransactionNotice n ) { notice.set( n ); committed.countDown(); }
				public void contextOpened() { opened.countDown(); }
				public void contextClosed() { }
			} );
			assertTrue( opened.await( 20, TimeUnit.SECONDS ) );

			final TransactionContext transaction = new TransactionContext( new ObjectCacheContext( new OmeaServiceClient( writer, SERVICE, PalioMetaData.getInstance() ) ) );
			final OmeaObject type = transaction.newTransitoryObject( Queries.all( PalioMetaData.types() ) );
			type.makePermanent();
			type.setAttribute( "name", "Root" );
			transaction.commit();

			assertTrue( committed.await( 20, TimeUnit.SECONDS ) );
			assertEquals( Collections.singleton( type.getId() ), notice.get().getCreatedObjects() );
			final QueryResult found = readerContext.select( Queries.isEqual( OmeaFunctions.attribute( PalioMetaData.types(), "name" ), OmeaFunctions.fixed( "Root" ) ) );
			assertEquals( type.getId(), found.next().getId() );
			assertEquals( false, found.hasNext() );
		}
		finally
		{
			writer.shutdown();
			reader.shutdown();
			intruder.shutdown();
			server.shutdown();
		}
	}
}
