/*
 * Test of the Objects screen's code editor on the stand-in for the portal server: completion after
 * a module's name, and a refactoring of its Refactor menu (see DesignerOnScreen).
 */
package solvitix.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import palio.services.designer.PalioMetaData;
import solvitix.editor.features.completion.CodeCompletionFeature;
import solvitix.editor.features.completion.ExpansionOpportunity;
import solvitix.main.MainFrame;
import solvitix.modules.DesignerOnScreen;
import solvitix.modules.ObjectManager;
import solvitix.prefs.shortcut.ShortcutPreferencesManager;
import solvitix.util.Language;
import torn.omea.framework.core.OmeaObjectId;

class CodeEditorTest extends DesignerOnScreen
{
	private static final OmeaObjectId MENU = PalioMetaData.objects().getObjectId( 2L );
	private static final String CODE = "<ul><li>$text.capitalize(\"home\")</li></ul>";

	private JTextComponent editMenu() throws Exception
	{
		final ObjectManager objects = ( ObjectManager )open( "OBJECT_MANAGER" );
		final JTree navigator = find( objects.getContentPane(), JTree.class, new ArrayList<JTree>() ).get( 0 );
		show( objects, MENU, MENU, () -> navigator.getSelectionPath().getLastPathComponent() );
		final JTextComponent editor = objects.getContentEditor().getEditor().getTextComponent();
		assertEquals( CODE, await( CODE, editor::getText ) );
		return editor;
	}

	/** Presses the keys on the focused editor as its key bindings take them: its own first, then its window's. */
	private static void keys( JComponent editor, KeyStroke keys )
	{
		SwingUtilities.invokeLater( () -> {
			final Action own = editor.getActionMap().get( editor.getInputMap().get( keys ) );
			( own != null ? own : editor.getActionMap().get( editor.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).get( keys ) ) ).actionPerformed( new ActionEvent( editor, ActionEvent.ACTION_PERFORMED, null ) );
		} );
	}

	@Test
	void completionAfterAModulesNameInsertsTheChosenFunction() throws Exception
	{
		final JTextComponent editor = editMenu();
		swing( () -> { editor.getDocument().insertString( CODE.length(), "$text.", null ); editor.setCaretPosition( CODE.length() + 6 ); return null; } );
		keys( editor, ShortcutPreferencesManager.getInstance().getKeyStroke( CodeCompletionFeature.KEY ) );
		final JList<?> offered = until( () -> {
			for( Window window : Window.getWindows() )
				for( JList<?> list : find( window, JList.class, new ArrayList<JList>() ) ) if( list.isShowing() && list.getModel().getSize() > 0 ) return list;
			return null;
		} );
		swing( () -> {
			for( int i = 0; i < offered.getModel().getSize(); i++ )
				if( ( ( ExpansionOpportunity )offered.getModel().getElementAt( i ) ).getDescription().startsWith( "capitalize(" ) ) offered.setSelectedIndex( i );
			return null;
		} );
		keys( editor, KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ) );
		assertEquals( CODE + "$text.capitalize(arg0)", await( CODE + "$text.capitalize(arg0)", editor::getText ) );
	}

	@Test
	void extractLocalVariablePutsTheSelectedExpressionIntoANewLocal() throws Exception
	{
		final JTextComponent editor = editMenu();
		final AbstractButton extract = button( button( MainFrame.getFrame( designer ).getJMenuBar(), Language.getText( "refactor.refactor" ) ), Language.getText( "refactor.extractLocal" ) );
		// the code model comes a moment after the object shows; until it does, the refactoring says it has none
		for( int i = 0; i < 50 && CODE.equals( swing( editor::getText ) ); i++ )
		{
			swing( () -> { editor.select( CODE.indexOf( '$' ), CODE.indexOf( "</li>" ) ); return null; } );
			press( extract );
			if( until( () -> !CODE.equals( editor.getText() ) || showing( WARNING ) != null ? true : null ) && showing( WARNING ) != null ) accept( WARNING );
			until( () -> showing( WARNING ) == null ? true : null );
		}
		keys( editor, KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ) );
		final String extracted = "<ul><li>$=(@local, $text.capitalize(\"home\"))\n$@local</li></ul>";
		assertEquals( extracted, await( extracted, editor::getText ) );
	}
}
