/*
 * The designer's sessions on the stand-in for the portal server and its seed, for the tests of the
 * designer's modules: a session logs on as its login process does (DesignerClient, initialize,
 * openSession), without the login dialog, and a module opens through ModuleManager as the main
 * frame opens it.
 */
package solvitix.modules;

import java.awt.Component;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import palio.application.Home;
import palio.application.session.DefaultSessionSource;
import palio.application.util.Navigable;
import portal.standin.PortalStandIn;
import solvitix.Application;
import solvitix.Main;
import solvitix.main.Module;
import solvitix.main.ModuleManager;
import solvitix.project.Session;
import solvitix.types.Portal;
import torn.omea.framework.core.OmeaObjectId;
import torn.util.ResourceManager;
import torn.util.SimpleImageResourcePool;

public abstract class DesignerOnStandIn
{
	@TempDir
	protected Path data;

	protected PortalStandIn portal;
	protected Session designer;
	protected final List<Session> sessions = new ArrayList<Session>();

	@BeforeAll
	static void initialize() throws Exception
	{
		Home.setHomeDirectory( Files.createTempDirectory( "designer-home" ).toFile() );
		ResourceManager.addResourcePool( new SimpleImageResourcePool( Main.class.getClassLoader(), "/solvitix/images" ) );
		Application.init();
	}

	@BeforeEach
	void start() throws Exception
	{
		portal = new PortalStandIn( 0, data.toFile() );
		designer = logon( "designer", "designer" );
	}

	@AfterEach
	void stop()
	{
		for( Session session : sessions ) session.closeSession();
		portal.shutdown();
	}

	protected Session logon( String login, String password ) throws Exception
	{
		final Session session = new Session( new DefaultSessionSource( login, password, "127.0.0.1", portal.getPort(), "demo" ) );
		final Class<?> clientClass = Class.forName( "solvitix.project.Session$DesignerClient" );
		final Constructor<?> create = clientClass.getDeclaredConstructor( Session.class );
		final Method initialize = clientClass.getDeclaredMethod( "initialize" ), open = Session.class.getDeclaredMethod( "openSession", clientClass );
		create.setAccessible( true );
		initialize.setAccessible( true );
		open.setAccessible( true );
		final Object client = create.newInstance( session );
		initialize.invoke( client );
		swing( () -> open.invoke( session, client ) );
		sessions.add( session );
		return session;
	}

	protected static Module module( Session session, String id ) throws Exception
	{
		for( ModuleManager.ModuleProxy proxy : ModuleManager.getAllModules() )
			if( proxy.getId().equals( id ) ) return swing( () -> { proxy.getModule( session ).getContentPane(); return proxy.getModule( session ); } );
		throw new AssertionError( id );
	}

	protected static <T> T swing( Callable<T> task ) throws Exception
	{
		return Portal.swing( task );
	}

	/** Asks on the Swing thread until the answer is the expected one, or for ten seconds. */
	protected static Object await( Object expected, Callable<?> question ) throws Exception
	{
		return Portal.await( expected, question );
	}

	protected static <T> List<T> find( Component component, Class<T> type, List<T> found )
	{
		return Portal.find( component, type, found );
	}

	/** Of each table of the screen, its second column: the codes (of users, the first names). */
	protected static List<List<Object>> codes( Module module )
	{
		final List<List<Object>> codes = new ArrayList<List<Object>>();
		for( JTable table : find( module.getContentPane(), JTable.class, new ArrayList<JTable>() ) )
		{
			final List<Object> column = new ArrayList<Object>();
			for( int row = 0; row < table.getRowCount(); row++ ) column.add( table.getValueAt( row, 1 ) );
			codes.add( column );
		}
		return codes;
	}

	protected static List<String> texts( Module module )
	{
		final List<String> texts = new ArrayList<String>();
		for( JTextComponent text : find( module.getContentPane(), JTextComponent.class, new ArrayList<JTextComponent>() ) ) texts.add( text.getText() );
		return texts;
	}

	/** Shows the item as navigation does, on the screen just opened, and waits for the screen to answer as expected. */
	protected static Object show( Module module, OmeaObjectId item, Object expected, Callable<?> screen ) throws Exception
	{
		swing( () -> { ( ( Navigable )module ).showItem( item ); return null; } );
		return await( expected, screen );
	}

	/** Keeps what the named logger logs until it is closed; it holds the logger, which the log manager keeps weakly. */
	protected static final class LogRecorder extends Handler
	{
		public final List<LogRecord> records = new CopyOnWriteArrayList<LogRecord>();
		private final Logger log;

		public LogRecorder( String name )
		{
			log = Logger.getLogger( name );
			log.addHandler( this );
		}

		public void publish( LogRecord record ) { records.add( record ); }

		/** Each error record kept, as its message and what was thrown. */
		public List<String> errors()
		{
			return records.stream().filter( record -> record.getLevel() == Level.SEVERE ).map( record -> record.getMessage() + " " + record.getThrown() ).toList();
		}

		public void flush() { }

		public void close() { log.removeHandler( this ); }
	}
}
