/*
 * Test of the stand-in for the portal server, started on a free loopback port: the services the
 * designer calls with a client logged on as Session.DesignerClient does (the logon itself, the
 * seed and a save read back are in solvitix.project.SessionLogonTest).
 */
package portal.standin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import palio.connectors.SQLQueryResult;
import palio.services.ServiceCenter;
import palio.services.users.DesignerUser;
import torn.omea.framework.errors.OmeaException;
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
