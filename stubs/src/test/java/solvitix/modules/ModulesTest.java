/*
 * Test of the designer's modules, opened through ModuleManager as the main frame opens them, on the
 * stand-in for the portal server and its seed. The session logs on as its login process does
 * (DesignerClient, initialize, openSession), without the login dialog, which needs a display.
 */
package solvitix.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import palio.application.Home;
import palio.application.session.DefaultSessionSource;
import palio.application.util.Navigable;
import palio.connectors.SQLQueryResult;
import palio.services.designer.PalioMetaData;
import portal.standin.PortalStandIn;
import solvitix.Application;
import solvitix.Main;
import solvitix.main.Module;
import solvitix.main.ModuleManager;
import solvitix.project.Session;
import solvitix.types.versioner.VersionerMetaData;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.util.ResourceManager;
import torn.util.SimpleImageResourcePool;

class ModulesTest
{
	@TempDir
	Path data;

	private PortalStandIn portal;
	private Session designer;
	private final List<Session> sessions = new ArrayList<Session>();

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

	private Session logon( String login, String password ) throws Exception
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

	private static Module module( Session session, String id ) throws Exception
	{
		for( ModuleManager.ModuleProxy proxy : ModuleManager.getAllModules() )
			if( proxy.getId().equals( id ) ) return swing( () -> { proxy.getModule( session ).getContentPane(); return proxy.getModule( session ); } );
		throw new AssertionError( id );
	}

	@SuppressWarnings( "unchecked" )
	private static <T> T swing( Callable<T> task ) throws Exception
	{
		final Object[] result = new Object[1];
		SwingUtilities.invokeAndWait( () -> {
			try
			{
				result[0] = task.call();
			}
			catch( Exception e )
			{
				result[0] = e;
			}
		} );
		if( result[0] instanceof Exception ) throw ( Exception )result[0];
		return ( T )result[0];
	}

	/** Asks on the Swing thread until the answer is the expected one, or for ten seconds. */
	private static Object await( Object expected, Callable<?> question ) throws Exception
	{
		Object answer = null;
		for( int i = 0; i < 100 && !expected.equals( answer ); i++ )
		{
			if( i > 0 ) Thread.sleep( 100 );
			try
			{
				answer = swing( question );
			}
			catch( Exception e )
			{
				answer = e;
			}
		}
		return answer;
	}

	private static <T> List<T> find( Component component, Class<T> type, List<T> found )
	{
		if( type.isInstance( component ) ) found.add( type.cast( component ) );
		else if( component instanceof Container ) for( Component child : ( ( Container )component ).getComponents() ) find( child, type, found );
		return found;
	}

	/** Of each table of the screen, its second column: the codes (of users, the first names). */
	private static List<List<Object>> codes( Module module )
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

	private static List<String> texts( Module module )
	{
		final List<String> texts = new ArrayList<String>();
		for( JTextComponent text : find( module.getContentPane(), JTextComponent.class, new ArrayList<JTextComponent>() ) ) texts.add( text.getText() );
		return texts;
	}

	/** Shows the item as navigation does, on the screen just opened, and waits for the screen to answer as expected. */
	private static Object show( Module module, OmeaObjectId item, Object expected, Callable<?> screen ) throws Exception
	{
		swing( () -> { ( ( Navigable )module ).showItem( item ); return null; } );
		return await( expected, screen );
	}

	@Test
	void objectManagerShowsAnObjectsCodeAndSavesAnEditToTheStore() throws Exception
	{
		final String code = "out.println(\"Hello from Groovy\")\nreturn 6 * 7";
		final OmeaObjectId hello = PalioMetaData.objects().getObjectId( 3L );
		final ObjectManager objects = ( ObjectManager )module( designer, "OBJECT_MANAGER" );
		final JTree navigator = find( objects.getContentPane(), JTree.class, new ArrayList<JTree>() ).get( 0 );
		final JTextComponent editor = objects.getContentEditor().getEditor().getTextComponent();
		assertEquals( hello, show( objects, hello, hello, () -> navigator.getSelectionPath().getLastPathComponent() ) );
		assertEquals( code, await( code, editor::getText ) );

		swing( () -> { editor.getDocument().insertString( 0, "// saved\n", null ); return null; } );
		swing( () -> { objects.save(); return null; } );
		assertEquals( "// saved\n" + code, logon( "designer", "designer" ).palio().context().get( PalioMetaData.objectTags().getObjectId( 3L ) ).getAttribute( "content" ) );
	}

	/** The pair editors of the page and privilege screens list the pairs of the selected item. */
	@Test
	void pageAndPrivilegeScreensShowTheLinksOfTheSelectedItem() throws Exception
	{
		final List<List<String>> page = List.of( List.of( "home" ), List.of( "public" ) ), privilege = List.of( List.of( "public" ), List.of( "home" ), List.of( "guest" ) );
		final Module pages = module( designer, "PAGE_MANAGER" ), privileges = module( designer, "PRIVILEGES_MANAGER" );
		assertEquals( page, show( pages, PalioMetaData.pages().getObjectId( 1L ), page, () -> codes( pages ) ) );
		assertEquals( privilege, show( privileges, PalioMetaData.privs().getObjectId( 1L ), privilege, () -> codes( privileges ) ) );
	}

	/** The editor forms of the role and feature screens: the id, then the item's own fields. */
	@Test
	void roleAndFeatureFormsShowTheSelectedItemWithItsId() throws Exception
	{
		final OmeaObjectId guest = PalioMetaData.roles().getObjectId( 1L ), search = PalioMetaData.features().getObjectId( 1L );
		final Module roles = module( designer, "ROLES_MANAGER" ), features = module( designer, "FEATURES_MANAGER" );
		final List<String> role = List.of( guest.toString(), "guest", "Guest", "" ), feature = List.of( search.toString(), "search", "Search", "" );
		assertEquals( role, show( roles, guest, role, () -> texts( roles ) ) );
		assertEquals( feature, show( features, search, feature, () -> texts( features ) ) );
	}

	/** As the connectors console asks: the connectors, a select's first hundred rows; a change, and a fault refused. */
	@Test
	void connectorsServiceRunsTheConsolesQueriesOnTheConnector() throws Exception
	{
		assertEquals( Map.of( "data", "palio.connectors.SQLConnector" ), designer.getConnectors() );
		designer.schemaExecute( "update customers set city = 'Paris' where id = 2", "data" );
		final SQLQueryResult rows = designer.executeSQLQuery( "data", "select name, city from customers order by id", 1, 100 );
		assertEquals( "Bob Brown Paris", rows.data.get( 1 )[0] + " " + rows.data.get( 1 )[1] );
		assertEquals( 3, rows.data.size() );
		assertThrows( OmeaException.class, () -> designer.executeSQLQuery( "data", "select nothing from nowhere", 1, 100 ) );
	}

	/** The administrator's users screen lists the portal's designers; a password it sets logs on. */
	@Test
	void administratorListsTheDesignersAndSetsAPassword() throws Exception
	{
		final Session admin = logon( "admin", "admin" );
		final Module users = module( admin, "DS_USERS_MANAGER" );
		assertEquals( List.of( List.of( "Dana" ) ), await( List.of( List.of( "Dana" ) ), () -> codes( users ).subList( 0, 1 ) ) );

		admin.changeUserPassword( "designer", null, "changed" );
		assertEquals( "designer", logon( "designer", "changed" ).getLogin() );
	}

	/** The version source screen lists the versions the source versioner service holds. */
	@Test
	void versionSourceScreenListsTheSourceVersions() throws Exception
	{
		final TransactionContext transaction = new TransactionContext( designer.versionerSource().context() );
		final OmeaObject version = transaction.newTransitoryObject( Queries.all( VersionerMetaData.getInstance().getPool( "versions" ) ) );
		version.makePermanent();
		version.setAttribute( "name", "2.0" );
		transaction.commit();

		final JTree tree = find( module( designer, "VERSION_SOURCE_MANAGER" ).getContentPane(), JTree.class, new ArrayList<JTree>() ).get( 0 );
		assertEquals( 1, await( 1, () -> tree.getModel().getChildCount( tree.getModel().getRoot() ) ) );
		assertEquals( version.getId(), swing( () -> tree.getModel().getChild( tree.getModel().getRoot(), 0 ) ) );
	}
}
