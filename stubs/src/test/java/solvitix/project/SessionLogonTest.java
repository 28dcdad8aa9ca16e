/*
 * Test of the designer logging on to the stand-in for the portal server through its own Session
 * and DesignerClient: the seed's objects are listed, an object saved is read back after a restart
 * and a new logon, and a wrong password is refused.
 */
package solvitix.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import palio.application.session.DefaultSessionSource;
import palio.services.designer.PalioMetaData;
import palio.services.users.DesignerUser;
import portal.standin.PortalStandIn;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.omea.net.CallCases;

class SessionLogonTest
{
	private static final OmeaObjectId HELLO_CODE = PalioMetaData.objectTags().getObjectId( 3L );

	@TempDir
	Path data;

	private final List<Session.DesignerClient> clients = new ArrayList<Session.DesignerClient>();

	/** Logs on as the login dialog does: a session source with the entered credentials, then its client. */
	private Session logon( PortalStandIn portal, String password ) throws OmeaException
	{
		final Session session = new Session( new DefaultSessionSource( "designer", password, "127.0.0.1", portal.getPort(), "demo" ) );
		final Session.DesignerClient client = session.new DesignerClient();
		clients.add( client );
		assertTrue( ( ( DesignerUser )CallCases.getAuthorizedUser( client ).call() ).hasRole( "designer" ) );
		assertEquals( "7.4", ( ( Map<?, ?> )CallCases.query( client, "palio.instance", "VERSIONS" ).call() ).get( "PALIO" ) );
		session.palio().connect( client );
		return session;
	}

	private void shutdown( PortalStandIn portal )
	{
		for( Session.DesignerClient client : clients ) client.shutdown();
		clients.clear();
		portal.shutdown();
	}

	@Test
	void designerLogsOnSeesTheSeedAndReadsBackWhatItSaved() throws Exception
	{
		PortalStandIn portal = new PortalStandIn( 0, data.toFile() );
		Session session = logon( portal, "designer" );
		try
		{
			final Set<Object> codes = new HashSet<Object>();
			for( QueryResult r = session.palio().context().select( Queries.all( PalioMetaData.objects() ) ); r.hasNext(); ) codes.add( r.next().getAttribute( "code" ) );
			assertEquals( Set.of( "header", "menu", "hello", "style" ), codes );

			final TransactionContext transaction = new TransactionContext( session.palio().context() );
			transaction.getEditable( HELLO_CODE ).setAttribute( "content", "return 1 + 1" );
			transaction.commit();
			assertEquals( "2", CallCases.query( clients.get( 0 ), "palio.executor", 3L ).call() );
		}
		finally
		{
			shutdown( portal );
		}

		portal = new PortalStandIn( 0, data.toFile() );
		session = logon( portal, "designer" );
		try
		{
			assertEquals( "return 1 + 1", session.palio().context().get( HELLO_CODE ).getAttribute( "content" ) );
			final PortalStandIn running = portal;
			assertEquals( "Wrong login or password: designer@demo", assertThrows( OmeaException.class, () -> logon( running, "guess" ) ).getMessage() );
		}
		finally
		{
			shutdown( portal );
		}
	}

	/** Closed, then logged on again as another account, as the login process does: the session holds that account's user. */
	@Test
	void sessionClosedAndLoggedOnAgainHoldsTheNewAccount() throws Exception
	{
		final PortalStandIn portal = new PortalStandIn( 0, data.toFile() );
		final Session session = new Session( new DefaultSessionSource( "admin", "admin", "127.0.0.1", portal.getPort(), "demo" ) );
		try
		{
			logon( session );
			assertTrue( session.isAdminUser() );
			session.closeSession();
			session.setSource( new DefaultSessionSource( "designer", "designer", "127.0.0.1", portal.getPort(), "demo" ) );
			logon( session );
			assertEquals( "designer", session.getLogin() );
			assertFalse( session.isAdminUser() );
			assertTrue( session.hasRoles( false, "designer" ) );
		}
		finally
		{
			session.closeSession();
			portal.shutdown();
		}
	}

	/** What the login process does with the source's credentials: a client, its initialize, then openSession; closeSession shuts the client down. */
	private void logon( Session session ) throws Exception
	{
		final Session.DesignerClient client = session.new DesignerClient();
		final Method initialize = Session.DesignerClient.class.getDeclaredMethod( "initialize" ), open = Session.class.getDeclaredMethod( "openSession", Session.DesignerClient.class );
		initialize.setAccessible( true );
		open.setAccessible( true );
		initialize.invoke( client );
		open.invoke( session, client );
	}
}
