/*
 * Test of the web-service client library (PalioServer, Portal and their service clients) on the
 * stand-in's web services: its jobs run on the stand-in's data, a wrong password is refused, a
 * structure delta that moves a folder leaves the folder with its children, a serialized payload
 * of a class outside the portal's data is refused, and the token's password is the password's MD5
 * digest in two hex digits a byte.
 */
package portal.standin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Point;
import java.io.InvalidClassException;
import java.net.ServerSocket;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.security.auth.callback.Callback;
import javax.xml.ws.soap.SOAPFaultException;

import org.apache.ws.security.WSPasswordCallback;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pl.com.obtalor.jpalio.login.LoginServiceClient;
import pl.com.obtalor.jpalio.portal.PalioFolder;
import pl.com.obtalor.jpalio.portal.PalioObject;
import pl.com.obtalor.jpalio.portal.Portal;
import pl.com.obtalor.jpalio.portal.PortalStructure;
import pl.com.obtalor.jpalio.portal.PortalStructureDeltaData;
import pl.com.obtalor.jpalio.server.PalioServer;
import pl.com.obtalor.jpalio.util.concurrent.AsynchronousService;
import pl.com.obtalor.jpalio.util.concurrent.AsynchronousTask;
import pl.com.obtalor.jpalio.util.concurrent.TaskHandler;
import pl.com.obtalor.jpalio.util.soap.ClientPasswordHandler;
import pl.com.obtalor.jpalio.util.soap.MTOMUtils;
import solvitix.modules.DesignerOnStandIn;

/**
 * Each test starts fresh web services over the inherited portal at setup and shuts them down
 * afterwards; the library under test reaches them through the host string. The worker runs
 * synchronized work at once on the calling thread and drops asynchronous tasks unrun. loaded()
 * returns a Portal only once its structure has a version.
 */
class WebServicesTest extends DesignerOnStandIn
{
	private WebServices services;
	private String host;

	/** Runs the library's work on the calling thread; an error it logs fails the test. */
	private final TaskHandler worker = new TaskHandler() {
		private final AsynchronousService service = new AsynchronousService() {
			public synchronized void runSynchronized( Runnable code )
			{
				code.run();
			}

			public void runAsynchronized( String taskName, AsynchronousTask task ) { }

			public void runAsynchronized( String taskName, AsynchronousTask task, long delayInMiliseconds ) { }

			public void rejectAsynchronized( AsynchronousTask task ) { }

			public void logError( Exception e )
			{
				throw new AssertionError( e );
			}
		};

		public AsynchronousService getService()
		{
			return service;
		}

		public void setTask( String taskName ) { }
	};

	@BeforeEach
	void startWebServices() throws Exception
	{
		try( ServerSocket free = new ServerSocket( 0 ) )
		{
			host = "127.0.0.1:" + free.getLocalPort();
		}
		services = new WebServices( portal, Integer.parseInt( host.substring( host.indexOf( ':' ) + 1 ) ) );
	}

	@AfterEach
	void stopWebServices()
	{
		services.shutdown();
	}

	private Portal loaded() throws Exception
	{
		final Portal web = new Portal( "stand-in", host, "palio", "demo", "designer", "designer", worker.getService() );
		assertEquals( true, await( true, () -> web.getStructure().getVersion() != null ) );
		return web;
	}

	@Test
	void jobs() throws Exception
	{
		final PalioServer server = new PalioServer( "stand-in", host, "palio" );
		server.connect( worker );
		assertNotNull( server.getDetails() );
		new LoginServiceClient( host, "palio", "demo", "designer", "designer" ).getSEI().login();
		assertThrows( SOAPFaultException.class, () -> new LoginServiceClient( host, "palio", "demo", "designer", "wrong" ).getSEI().login() );

		final Portal web = loaded();
		final PortalStructure structure = web.getStructure();
		assertEquals( List.of( structure.getObjectByCode( "hello" ) ), structure.getFolders().get( 2L ).getChildren() );
		assertEquals( "out.println(\"Hello from Groovy\")\nreturn 6 * 7", structure.getObjectContent( 3L, worker.getService() ) );
		final long id = structure.getSequence( PortalStructure.OBJECTS, worker.getService() );
		final PortalStructureDeltaData transaction = new PortalStructureDeltaData();
		transaction.getObjects().put( id, new PalioObject( id, 2L, "web", "Web", null, false, 101, "out.print('from the web: ')\nreturn 6 * 8", null, new Date(), new Date() ) );
		structure.performTransaction( transaction, worker.getService() );
		assertEquals( "web", structure.getObjects().get( id ).getCode() );
		assertArrayEquals( new Long[] { id }, web.getSearchService().searchObjects( "FROM THE WEB", true ) );
		assertEquals( "from the web: 48", web.getExecutionService().executeObject( id ) );
		web.getVersionControlService().markObjectsAsEdited( Set.of( id ) );
		assertEquals( Set.of( "designer" ), web.getVersionControlService().getEditionState().get( id ).getEditors() );
		assertEquals( "designer", web.getVersionControlService().getEditionState().get( id ).getLastSaveUser() );
	}

	@Test
	void movedFolderKeepsItsChildren() throws Exception
	{
		final PortalStructure structure = loaded().getStructure();
		final PortalStructureDeltaData transaction = new PortalStructureDeltaData();
		transaction.getFolders().put( 2L, new PalioFolder( 2L, null, "scripts", "Scripts", null ) );
		structure.performTransaction( transaction, worker.getService() );
		final PalioFolder moved = structure.getFolders().get( 2L );
		assertSame( structure.getRoot(), moved.getParent() );
		assertEquals( List.of( structure.getObjectByCode( "hello" ) ), moved.getChildren() );
		assertSame( moved, structure.getObjectByCode( "hello" ).getParent() );
	}

	@Test
	void payloadOutsideThePortalDataIsRefused() throws Exception
	{
		assertThrows( InvalidClassException.class, () -> MTOMUtils.extract( MTOMUtils.wrap( new Point( 1, 2 ), Point.class ), Point.class ) );
	}

	@Test
	void tokenPasswordIsTheHexDigest() throws Exception
	{
		final WSPasswordCallback token = new WSPasswordCallback( "demo/designer", WSPasswordCallback.USERNAME_TOKEN );
		new ClientPasswordHandler( "designer" ).handle( new Callback[] { token } );
		assertEquals( "238d1c9d1b311a9b6244567c881f58ca", token.getPassword() );
	}
}
