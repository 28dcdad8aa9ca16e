/*
 * Test of the stand-in for the portal server: started on a free loopback port, the designer's
 * client logs on with the seed's users, reads the seed's objects and saves one that a new logon
 * after a restart reads back; a wrong password is refused.
 */
package portal.standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import palio.connectors.SQLQueryResult;
import palio.services.ServiceCenter;
import palio.services.designer.PalioMetaData;
import palio.services.users.DesignerUser;
import torn.omea.framework.cache.ObjectCacheContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.net.OmeaServiceClient;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.omea.net.Call;
import torn.omea.net.CallCases;
import torn.omea.net.CallParts;
import torn.omea.net.DefaultClient;
import torn.omea.net.GenericClient;
import torn.omea.net.TimePeriod;
import torn.omea.net.Timeouts;

class PortalStandInTest
{
	private static final Timeouts TIMEOUTS = new Timeouts() {
		public TimePeriod authorizationTimeout() { return new TimePeriod( 10000 ); }
		public TimePeriod defaultTimeout() { return new TimePeriod( 10000 ); }
		public TimePeriod listenNoMessageTimeout() { return new TimePeriod( 30000 ); }
		public TimePeriod listenRecallTime() { return new TimePeriod( 200 ); }
		public TimePeriod waitingForFreeCall() { return new TimePeriod( 10000 ); }
	};

	@TempDir
	Path data;

	/** Logs on as Session.DesignerClient does: instance, login and password. */
	private static DefaultClient logon( PortalStandIn portal, final String login, final String password )
	{
		return new DefaultClient( "127.0.0.1", portal.getPort(), 2, new GenericClient.Delegate() {
			public void subscriptionStarted() { }
			public void subscriptionFailed( OmeaException e ) { }
			public void authorization( Call call ) throws OmeaException
			{
				call.say( new Object[] { "demo", login, password } );
			}
		}, TIMEOUTS );
	}

	private static final OmeaObjectId HELLO_CODE = PalioMetaData.objectTags().getObjectId( 3L );

	@Test
	void designerSeesTheSeedAndWhatItSavedAfterARestart() throws Exception
	{
		PortalStandIn portal = new PortalStandIn( 0, data.toFile() );
		DefaultClient client = logon( portal, "designer", "designer" );
		try
		{
			final DesignerUser user = ( DesignerUser )CallCases.getAuthorizedUser( client ).call();
			assertTrue( user.hasRole( "designer" ) );
			assertEquals( "7.4", ( ( Map<?, ?> )CallCases.query( client, "palio.instance", "VERSIONS" ).call() ).get( "PALIO" ) );
			final OmeaServiceClient objects = new OmeaServiceClient( client, PortalStore.DESIGNER, PalioMetaData.getInstance() );
			final Set<Object> codes = new HashSet<Object>();
			for( QueryResult r = objects.select( Queries.all( PalioMetaData.objects() ) ); r.hasNext(); ) codes.add( r.next().getAttribute( "code" ) );
			assertEquals( Set.of( "header", "menu", "hello", "style" ), codes );

			final TransactionContext transaction = new TransactionContext( new ObjectCacheContext( objects ) );
			transaction.getEditable( HELLO_CODE ).setAttribute( "content", "return 1 + 1" );
			transaction.commit();
			assertEquals( "2", CallCases.query( client, "palio.executor", 3L ).call() );
		}
		finally
		{
			client.shutdown();
			portal.shutdown();
		}

		portal = new PortalStandIn( 0, data.toFile() );
		client = logon( portal, "designer", "designer" );
		final DefaultClient intruder = logon( portal, "designer", "guess" );
		try
		{
			assertEquals( "return 1 + 1", new OmeaServiceClient( client, PortalStore.DESIGNER, PalioMetaData.getInstance() ).get( HELLO_CODE ).getAttribute( "content" ) );
			final OmeaException refused = assertThrows( OmeaException.class, () -> CallCases.getAuthorizedUser( intruder ).call() );
			assertEquals( "Wrong login or password: designer@demo", refused.getMessage() );
		}
		finally
		{
			client.shutdown();
			intruder.shutdown();
			portal.shutdown();
		}
	}

	/** The administrator sets a designer's password without knowing the old one, as DesignerUsersManager does. */
	@Test
	void administratorSetsADesignersPassword() throws Exception
	{
		final PortalStandIn portal = new PortalStandIn( 0, data.toFile() );
		final DefaultClient admin = logon( portal, "admin", "admin" );
		try
		{
			assertEquals( CallParts.CONFIRMATION, CallCases.query( admin, "palio.commons",
				new Object[] { ServiceCenter.COMMONS_PASSWD, new DesignerUser( null, "designer", "demo", null, null ), null, "changed" } ).call() );
			final DefaultClient designer = logon( portal, "designer", "changed" );
			assertEquals( "designer", ( ( DesignerUser )CallCases.getAuthorizedUser( designer ).call() ).getLogin() );
			designer.shutdown();
		}
		finally
		{
			admin.shutdown();
			portal.shutdown();
		}
	}

	/** The connectors console asks for rows counted from 1, as ConnectorsManager does. */
	@Test
	void connectorQueryPagesRowsCountedFromOne() throws Exception
	{
		final PortalStandIn portal = new PortalStandIn( 0, data.toFile() );
		final DefaultClient client = logon( portal, "designer", "designer" );
		try
		{
			final SQLQueryResult all = ( SQLQueryResult )CallCases.query( client, "palio.connectors", new Object[] { "data", "select name from customers order by id", 1L, 100 } ).call();
			assertEquals( 3, all.data.size() );
			assertEquals( "Ann Smith", all.data.get( 0 )[0] );
			final SQLQueryResult second = ( SQLQueryResult )CallCases.query( client, "palio.connectors", new Object[] { "data", "select name from customers order by id", 2L, 1 } ).call();
			assertEquals( "Bob Brown", second.data.get( 0 )[0] );
			assertEquals( 3, second.allCount );
		}
		finally
		{
			client.shutdown();
			portal.shutdown();
		}
	}
}
