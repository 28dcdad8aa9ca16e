/*
 * The designer on the stand-in as its user has it on the screen, for the tests of the jobs the
 * user starts from its windows: logging and the application start as Main starts them, and the
 * designer session's main frame as its logon opens it (see DesignerOnStandIn). The user's presses
 * go later on the Swing thread, as a modal window that a press opens blocks its caller.
 */
package solvitix.modules;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import palio.application.session.WorkspaceManager;
import solvitix.Application;
import solvitix.main.MainFrame;
import solvitix.main.Module;
import solvitix.main.ModuleManager;
import solvitix.util.DesignerLogger;

public abstract class DesignerOnScreen extends DesignerOnStandIn
{
	/** The titles of the designer's questions, warnings and notes (palio.application.util.Messages). */
	protected static final String WARNING = "Warning", NOTE = "Information";

	@BeforeAll
	static void startApplication() throws Exception
	{
		DesignerLogger.initialize();
		swing( () -> { Application.start(); return null; } );
	}

	@BeforeEach
	void openMainFrame() throws Exception
	{
		swing( () -> { WorkspaceManager.addSession( designer ); return null; } );
		until( () -> MainFrame.getFrame( designer ) != null && MainFrame.getFrame( designer ).isShowing() ? true : null );
	}

	@AfterEach
	void closeWindows() throws Exception
	{
		swing( () -> {
			if( WorkspaceManager.getAvailableContextCount() > 0 ) WorkspaceManager.removeSession( designer );
			for( Window window : Window.getWindows() ) if( window.isShowing() ) window.dispose();
			return null;
		} );
	}

	/** Opens the module in the session's main frame, as its menu or tool bar button does. */
	protected Module open( String id ) throws Exception
	{
		return swing( () -> ModuleManager.openModule( designer, id ) );
	}

	/** The first answer that is not null, asked on the Swing thread for ten seconds at most. */
	protected static <T> T until( Callable<T> question ) throws Exception
	{
		for( int i = 0; i < 100; i++ )
		{
			final T answer = swing( question );
			if( answer != null ) return answer;
			Thread.sleep( 100 );
		}
		throw new AssertionError( "Nothing came in ten seconds" );
	}

	/** Asks off the Swing thread, as calls to the server go, until the answer is the expected one, or for ten seconds. */
	protected static Object ask( Object expected, Callable<?> question ) throws Exception
	{
		Object answer = null;
		for( int i = 0; i < 100 && !expected.equals( answer = question.call() ); i++ ) Thread.sleep( 100 );
		return answer;
	}

	/** Presses the button or menu item, later on the Swing thread. */
	protected static void press( AbstractButton button )
	{
		SwingUtilities.invokeLater( button::doClick );
	}

	/** The window of that title that shows now, or null. */
	protected static Window showing( String title )
	{
		for( Window window : Window.getWindows() )
			if( window.isShowing() && title.equals( window instanceof Dialog ? ( ( Dialog )window ).getTitle() : window instanceof Frame ? ( ( Frame )window ).getTitle() : null ) ) return window;
		return null;
	}

	/** The window of that title, once it shows. */
	protected static Window window( String title ) throws Exception
	{
		return until( () -> showing( title ) );
	}

	/** The button or menu item of the component, by its text or its tool tip. */
	protected static AbstractButton button( Component component, String label ) throws Exception
	{
		return until( () -> {
			for( AbstractButton button : find( component, AbstractButton.class, new ArrayList<AbstractButton>() ) )
				if( label.equals( button.getText() ) || label.equals( button.getToolTipText() ) ) return button;
			for( JMenu menu : find( component, JMenu.class, new ArrayList<JMenu>() ) )
				for( Component item : menu.getMenuComponents() )
					if( item instanceof AbstractButton && label.equals( ( ( AbstractButton )item ).getText() ) ) return ( AbstractButton )item;
			return null;
		} );
	}

	/** Presses the default button of the window of that title: OK, or Yes to a question. */
	protected static void accept( String title ) throws Exception
	{
		press( ( ( RootPaneContainer )window( title ) ).getRootPane().getDefaultButton() );
	}

	/** Picks the file in the file chooser that shows. */
	protected static void choose( File file ) throws Exception
	{
		final JFileChooser chooser = until( () -> {
			for( Window window : Window.getWindows() )
				if( window.isShowing() && !find( window, JFileChooser.class, new ArrayList<JFileChooser>() ).isEmpty() ) return find( window, JFileChooser.class, new ArrayList<JFileChooser>() ).get( 0 );
			return null;
		} );
		SwingUtilities.invokeLater( () -> { chooser.setSelectedFile( file ); chooser.approveSelection(); } );
		until( () -> chooser.isShowing() ? null : true );
	}

	/** Double-clicks the component at the place, later on the Swing thread. */
	protected static void doubleClick( Component component, Rectangle place )
	{
		SwingUtilities.invokeLater( () -> component.dispatchEvent( new MouseEvent( component, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, place.x + 2, place.y + 2, 2, false, MouseEvent.BUTTON1 ) ) );
	}

	/** Right-clicks the tree's selected row and returns the menu that pops up. */
	protected static JPopupMenu rightClick( JTree tree ) throws Exception
	{
		swing( () -> {
			final Rectangle row = tree.getPathBounds( tree.getSelectionPath() );
			tree.dispatchEvent( new MouseEvent( tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON3_DOWN_MASK, row.x + 2, row.y + 2, 1, true, MouseEvent.BUTTON3 ) );
			return null;
		} );
		return until( () -> {
			for( Window window : Window.getWindows() )
				for( JPopupMenu menu : find( window, JPopupMenu.class, new ArrayList<JPopupMenu>() ) )
					if( menu.isShowing() ) return menu;
			return null;
		} );
	}

	/** The showing component of that type in the window, once it shows. */
	protected static <T extends Component> T in( Container window, Class<T> type ) throws Exception
	{
		return until( () -> {
			for( T found : find( window, type, new ArrayList<T>() ) )
				if( found.isShowing() ) return found;
			return null;
		} );
	}
}
