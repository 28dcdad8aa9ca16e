/*
 * Test of the main frame's own menus on the stand-in for the portal server: Application › Log
 * history and Jump to › object (see DesignerOnScreen).
 */
package solvitix.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.Test;

import palio.application.log.LogViewer;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;
import palio.services.designer.PalioMetaData;
import solvitix.modules.DesignerOnScreen;
import solvitix.modules.ObjectManager;
import solvitix.util.Language;
import torn.omea.framework.errors.OmeaException;

class ApplicationMenusTest extends DesignerOnScreen
{
	private static void lines( TreeModel tree, Object node, List<String> lines )
	{
		for( int i = 0; i < tree.getChildCount( node ); i++ )
		{
			lines.add( tree.getChild( node, i ).toString() );
			lines( tree, tree.getChild( node, i ), lines );
		}
	}

	@Test
	void logHistoryShowsALoggedError() throws Exception
	{
		swing( () -> { Messages.showErrorMessage( "error-message", new OmeaException( "The portal refused it" ) ); return null; } );
		final Window log = window( CommonsLanguage.getText( "log-history.title" ) );
		swing( () -> { log.setVisible( false ); return null; } );

		press( button( button( MainFrame.getFrame( designer ).getJMenuBar(), Language.getText( "app.title" ) ), CommonsLanguage.getText( "log-history.title" ) ) );
		final LogViewer viewer = in( window( CommonsLanguage.getText( "log-history.title" ) ), LogViewer.class );
		final List<String> lines = swing( () -> { final List<String> found = new ArrayList<String>(); lines( viewer.getModel(), viewer.getModel().getRoot(), found ); return found; } );
		assertTrue( lines.stream().anyMatch( line -> line.contains( "The portal refused it" ) ), lines.toString() );
	}

	@Test
	void jumpToObjectOpensItInTheObjectsModule() throws Exception
	{
		press( button( button( MainFrame.getFrame( designer ).getJMenuBar(), Language.getText( "navigation.jumpTo" ) ), Language.getText( "navigation.jumpToObject" ) ) );
		final Window dialog = window( Language.getText( "navigation.jumpToObject" ) );
		final JTextField search = in( dialog, JTextField.class );
		final JList<?> found = in( dialog, JList.class );
		swing( () -> { search.setText( "hello" ); return null; } );
		assertEquals( 1, await( 1, () -> found.getModel().getSize() ) );
		doubleClick( found, swing( () -> found.getCellBounds( 0, 0 ) ) );

		final ObjectManager objects = ( ObjectManager )module( designer, "OBJECT_MANAGER" );
		assertEquals( objects.getTitle(), await( objects.getTitle(), () -> MainFrame.getFrame( designer ).getActiveModuleTitle() ) );
		final JTree navigator = find( objects.getContentPane(), JTree.class, new ArrayList<JTree>() ).get( 0 );
		assertEquals( PalioMetaData.objects().getObjectId( 3L ), await( PalioMetaData.objects().getObjectId( 3L ), () -> navigator.getSelectionPath().getLastPathComponent() ) );
	}
}
