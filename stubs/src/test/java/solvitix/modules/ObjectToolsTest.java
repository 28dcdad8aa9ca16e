/*
 * Test of the Objects screen's tools on the stand-in for the portal server: the object search of
 * its Searching menu, and the cascade delete and the move of its navigator's menu (see
 * DesignerOnScreen).
 */
package solvitix.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import palio.application.util.CommonsLanguage;
import palio.services.designer.PalioMetaData;
import solvitix.main.MainFrame;
import solvitix.project.Session;
import solvitix.util.Language;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;

class ObjectToolsTest extends DesignerOnScreen
{
	private static final OmeaObjectId HEADER = PalioMetaData.objects().getObjectId( 1L ), HELLO = PalioMetaData.objects().getObjectId( 3L );

	private ObjectManager objects;
	private JTree navigator;

	private void openObjects() throws Exception
	{
		objects = ( ObjectManager )open( "OBJECT_MANAGER" );
		navigator = find( objects.getContentPane(), JTree.class, new ArrayList<JTree>() ).get( 0 );
	}

	private static OmeaObject stored( Session session, OmeaObjectId id ) throws Exception
	{
		return session.palio().context().get( id, false );
	}

	@Test
	void objectSearchFindsTheObjectsWhoseCodeHoldsTheText() throws Exception
	{
		openObjects();
		press( button( button( MainFrame.getFrame( designer ).getJMenuBar(), Language.getText( "objects.searching" ) ), ( String )objects.action_findObjects.getValue( Action.NAME ) ) );
		final Window finder = window( Language.getText( "objects.find-frame.title" ) );
		final JTextField pattern = in( finder, JTextField.class );
		swing( () -> { pattern.setText( "Hello from" ); return null; } );
		press( button( finder, Language.getText( "objects.find-frame.search" ) ) );

		final JTree found = in( finder, JTree.class );
		assertEquals( List.of( HELLO ), await( List.of( HELLO ), () -> {
			final List<Object> rows = new ArrayList<Object>();
			for( int i = 0; i < found.getModel().getChildCount( found.getModel().getRoot() ); i++ ) rows.add( found.getModel().getChild( found.getModel().getRoot(), i ) );
			return rows;
		} ) );
	}

	/** Deleting the header asks, then offers the page that uses it, which goes with it. */
	@Test
	void cascadeDeleteTakesTheElementsThatReferToTheObject() throws Exception
	{
		final Session other = logon( "designer", "designer" );
		openObjects();
		show( objects, HEADER, HEADER, () -> navigator.getSelectionPath().getLastPathComponent() );
		press( button( rightClick( navigator ), CommonsLanguage.getText( "generics.delete" ) ) );
		accept( WARNING );
		accept( Language.getText( "objects.relatedElements" ) );

		assertEquals( "gone", ask( "gone", () -> stored( other, HEADER ) == null ? "gone" : "kept" ) );
		assertEquals( null, stored( other, PalioMetaData.pages().getObjectId( 1L ) ) );
	}

	@Test
	void moveElementPutsTheObjectUnderTheChosenType() throws Exception
	{
		final Session other = logon( "designer", "designer" );
		final OmeaObjectId portal = PalioMetaData.types().getObjectId( 1L );
		openObjects();
		show( objects, HELLO, HELLO, () -> navigator.getSelectionPath().getLastPathComponent() );
		press( button( rightClick( navigator ), CommonsLanguage.getText( "generics.move" ) + "..." ) );
		final Window move = window( Language.getText( "navigator.move-element.title" ) );
		final JTree types = in( move, JTree.class );
		assertEquals( portal, await( portal, () -> types.getModel().getChildCount( types.getModel().getRoot() ) > 0 ? types.getModel().getChild( types.getModel().getRoot(), 0 ) : null ) );
		swing( () -> { types.setSelectionPath( new TreePath( new Object[] { types.getModel().getRoot(), portal } ) ); return null; } );
		press( button( move, CommonsLanguage.getText( "generics.ok" ) ) );

		assertEquals( portal, ask( portal, () -> stored( other, HELLO ).getReference( "type" ) ) );
	}
}
