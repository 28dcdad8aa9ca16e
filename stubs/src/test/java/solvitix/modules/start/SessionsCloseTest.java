package solvitix.modules.start;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JList;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;

import palio.application.session.WorkspaceManager;
import solvitix.main.MainFrame;
import solvitix.modules.DesignerOnScreen;
import solvitix.util.Language;

/** Opens the main frame and the sessions window, so it needs a display. */
class SessionsCloseTest extends DesignerOnScreen
{
	/** Sessions › Close, confirmed: the session leaves the workspace and the list, its window goes, and no error is logged. */
	@Test
	void closeRemovesTheSessionAndDisposesItsWindow() throws Exception
	{
		final LogRecorder log = new LogRecorder( "torn.omea" );
		final JTree objects = in( open( "OBJECT_MANAGER" ).getContentPane(), JTree.class );
		until( () -> objects.getRowCount() > 0 ? true : null );
		final MainFrame frame = MainFrame.getFrame( designer );
		swing( () -> { WorkspaceManager.setActiveContext( designer ); SessionsPane.getSessionsAction().actionPerformed( null ); return null; } );
		final JList<?> sessions = in( window( Language.getText( "sessions.title" ) ), JList.class );

		swing( () -> { sessions.setSelectedValue( designer, false ); return null; } );
		press( button( sessions.getTopLevelAncestor(), Language.getText( "sessions.close" ) ) );
		press( button( window( WARNING ), ResourceBundle.getBundle( "torn/text/dialogs" ).getString( "yes" ) ) );

		assertEquals( List.of( 0, 0, false ), await( List.of( 0, 0, false ), () ->
			List.of( WorkspaceManager.getAvailableContextCount(), sessions.getModel().getSize(), frame.isDisplayable() ) ) );
		Thread.sleep( 1000 );
		assertEquals( List.of(), swing( log::errors ) );
		log.close();
	}
}
