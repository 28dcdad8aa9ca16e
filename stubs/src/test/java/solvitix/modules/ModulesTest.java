/*
 * Test of the designer's modules, opened through ModuleManager as the main frame opens them, on the
 * stand-in for the portal server and its seed (see DesignerOnStandIn).
 */
package solvitix.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import palio.services.designer.PalioMetaData;
import solvitix.main.Module;
import solvitix.project.Session;
import solvitix.types.versioner.VersionerMetaData;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;

class ModulesTest extends DesignerOnStandIn
{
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

	/** A user with only the designer-readonly role sees the role and feature forms, but cannot edit them. */
	@Test
	void roleAndFeatureFormsAreReadOnlyWithoutTheDesignerRole() throws Exception
	{
		final TransactionContext transaction = new TransactionContext( designer.palio().context() );
		final OmeaObject grant = transaction.newTransitoryObject( Queries.all( PalioMetaData.designerRoles() ) );
		grant.makePermanent();
		grant.setReference( "user", PalioMetaData.designerUsers().getObjectId( 2L ) );
		grant.setAttribute( "systemId", "designer-readonly" );
		transaction.commit();

		final Session reader = logon( "demo-user", "" );
		final Module roles = module( reader, "ROLES_MANAGER" ), features = module( reader, "FEATURES_MANAGER" );
		final List<String> role = List.of( PalioMetaData.roles().getObjectId( 1L ).toString(), "guest", "Guest", "" );
		assertEquals( role, show( roles, PalioMetaData.roles().getObjectId( 1L ), role, () -> texts( roles ) ) );
		assertEquals( "search", show( features, PalioMetaData.features().getObjectId( 1L ), "search", () -> texts( features ).get( 1 ) ) );
		assertEquals( List.of( false, false, false, false, false, false, false, false ), swing( () -> editable( roles, features ) ) );
	}

	private static List<Boolean> editable( Module... modules )
	{
		final List<Boolean> editable = new ArrayList<Boolean>();
		for( Module module : modules )
			for( JTextComponent text : find( module.getContentPane(), JTextComponent.class, new ArrayList<JTextComponent>() ) ) editable.add( text.isEditable() );
		return editable;
	}

	/** The administrator's users screen lists the portal's designers; a password it sets logs on. */
	@Test
	void administratorListsTheDesignersAndSetsAPassword() throws Exception
	{
		final Session admin = logon( "admin", "admin" );
		final Module users = module( admin, "DS_USERS_MANAGER" );
		assertEquals( List.of( List.of( "Demo", "Dana" ) ), await( List.of( List.of( "Demo", "Dana" ) ), () -> codes( users ).subList( 0, 1 ) ) );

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
