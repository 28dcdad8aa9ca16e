/*
 * Test of the sessions window's Close on the stand-in for the portal server (see
 * DesignerOnStandIn): the session leaves the workspace and its window goes.
 */
package solvitix.modules.start;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import palio.application.session.WorkspaceManager;
import solvitix.Application;
import solvitix.main.MainFrame;
import solvitix.modules.DesignerOnStandIn;
import solvitix.util.Language;

class SessionsCloseTest extends DesignerOnStandIn
{
	@Test
	void closeRemovesTheSessionAndDisposesItsWindow() throws Exception
	{
		swing( () -> { Application.start(); WorkspaceManager.addSession( designer ); return null; } );
		assertEquals( true, await( true, () -> MainFrame.getFrame( designer ) != null && MainFrame.getFrame( designer ).isShowing() ) );
		final MainFrame frame = swing( () -> MainFrame.getFrame( designer ) );

		swing( () -> { SessionsPane.getSessionsAction().actionPerformed( null ); return null; } );
		final JList<?> sessions = swing( () -> find( button( Language.getText( "sessions.close" ) ).getTopLevelAncestor(), JList.class, new ArrayList<JList>() ).get( 0 ) );
		swing( () -> { sessions.setSelectedValue( designer, false ); return null; } );
		SwingUtilities.invokeLater( () -> button( Language.getText( "sessions.close" ) ).doClick() );
		final String yes = ResourceBundle.getBundle( "torn/text/dialogs" ).getString( "yes" );
		assertEquals( true, await( true, () -> button( yes ) != null ) );
		swing( () -> { button( yes ).doClick(); return null; } );

		assertEquals( List.of( 0, 0, false ), await( List.of( 0, 0, false ), () -> List.of( WorkspaceManager.getAvailableContextCount(), sessions.getModel().getSize(), frame.isDisplayable() ) ) );
	}

	/** The button of the text in a window that shows, or null. */
	private static JButton button( String text )
	{
		for( Window window : Window.getWindows() )
			if( window.isShowing() )
				for( JButton button : find( window, JButton.class, new ArrayList<JButton>() ) )
					if( text.equals( button.getText() ) ) return button;
		return null;
	}
}
