/*
 * Test of the Objects screen's code editor on the stand-in for the portal server: completion after
 * a module's name, and a refactoring of its Refactor menu, on a template object and on a Groovy
 * object, with Translations and the other refactorings on the latter (see DesignerOnScreen).
 */
package solvitix.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import palio.services.designer.PalioMetaData;
import solvitix.editor.features.ToolTipResolver;
import solvitix.editor.features.autoclosing.ModelBasedClosingTokenEngine;
import solvitix.editor.features.completion.CodeCompletionFeature;
import solvitix.editor.features.completion.ExpansionOpportunity;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.main.MainFrame;
import solvitix.modules.DesignerOnScreen;
import solvitix.modules.ObjectManager;
import solvitix.prefs.shortcut.ShortcutPreferencesManager;
import solvitix.util.Language;
import torn.editor.syntax.TypedFragment;
import torn.editor.syntax.TypedFragmentSet;
import torn.omea.framework.core.OmeaObjectId;
import torn.prefs.Preferences;
import torn.util.Disposables;

class CodeEditorTest extends DesignerOnScreen
{
	private static final OmeaObjectId MENU = PalioMetaData.objects().getObjectId( 2L ), HELLO = PalioMetaData.objects().getObjectId( 3L );
	private static final String CODE = "<ul><li>$text.capitalize(\"home\")</li></ul>", GROOVY = "out.println(\"Hello from Groovy\")\nreturn 6 * 7";

	private JTextComponent edit( OmeaObjectId object, String code ) throws Exception
	{
		final ObjectManager objects = ( ObjectManager )open( "OBJECT_MANAGER" );
		final JTree navigator = find( objects.getContentPane(), JTree.class, new ArrayList<JTree>() ).get( 0 );
		show( objects, object, object, () -> navigator.getSelectionPath().getLastPathComponent() );
		final JTextComponent editor = objects.getContentEditor().getEditor().getTextComponent();
		assertEquals( code, await( code, editor::getText ) );
		return editor;
	}

	private AbstractButton menuItem( String menu, String item ) throws Exception
	{
		return button( button( MainFrame.getFrame( designer ).getJMenuBar(), Language.getText( menu ) ), Language.getText( item ) );
	}

	/** Tries the refactoring of the Refactor menu on the selection until its warning says the text; false if it never does. */
	private boolean warns( JTextComponent editor, int start, int end, String refactoring, String text ) throws Exception
	{
		final AbstractButton item = menuItem( "refactor.refactor", refactoring );
		for( int i = 0; i < 50; i++ )
		{
			swing( () -> { editor.select( start, end ); return null; } );
			press( item );
			final Window warning = window( WARNING );
			final boolean said = swing( () -> find( warning, JLabel.class, new ArrayList<JLabel>() ).stream().anyMatch( label -> Language.getText( text ).equals( label.getText() ) ) );
			accept( WARNING );
			until( () -> showing( WARNING ) == null ? true : null );
			if( said ) return true;
		}
		return false;
	}

	/** Presses the keys on the focused editor as its key bindings take them: its own first, then its window's. */
	private static void keys( JComponent editor, KeyStroke keys )
	{
		SwingUtilities.invokeLater( () -> {
			final Action own = editor.getActionMap().get( editor.getInputMap().get( keys ) );
			( own != null ? own : editor.getActionMap().get( editor.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).get( keys ) ) ).actionPerformed( new ActionEvent( editor, ActionEvent.ACTION_PERFORMED, null ) );
		} );
	}

	/** Whether the editor underlines a compilation error (fragment type 2) that starts at the offset. */
	private static boolean errorAt( JTextComponent editor, int offset )
	{
		final TypedFragmentSet underlines = ( TypedFragmentSet )editor.getDocument().getDefaultRootElement().getAttributes().getAttribute( "SemanticAnalyzer" );
		if( underlines != null ) for( TypedFragment underline : underlines.getAllFragments() ) if( underline.getType() == 2 && underline.getStartOffset() == offset ) return true;
		return false;
	}

	/** The editor's tool tip with the mouse over the character at the offset. */
	private static String toolTipAt( JTextComponent editor, int offset ) throws Exception
	{
		final Rectangle at = editor.modelToView( offset );
		return ( ( ToolTipResolver )editor.getClientProperty( "tool-tip-resolver" ) ).getToolTipText( new MouseEvent( editor, MouseEvent.MOUSE_MOVED, 0, 0, at.x + 1, at.y + at.height / 2, 0, false ) );
	}

	@Test
	void completionAfterAModulesNameInsertsTheChosenFunction() throws Exception
	{
		final JTextComponent editor = edit( MENU, CODE );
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
		final JTextComponent editor = edit( MENU, CODE );
		final AbstractButton extract = menuItem( "refactor.refactor", "refactor.extractLocal" );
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

	@Test
	void typingBeforeALocalBeingRenamedPutsItsOldNameBackInPlace() throws Exception
	{
		final JTextComponent editor = edit( MENU, CODE );
		final String local = CODE + "\n$[@a = 1]\n$@a";
		swing( () -> { editor.getDocument().insertString( CODE.length(), local.substring( CODE.length() ), null ); return null; } );
		final AbstractButton rename = menuItem( "refactor.refactor", "refactor.localRename" );
		// the code model of the new text comes a moment later; until it does, the rename finds no local at the caret
		for( int i = 0; i < 50 && swing( () -> editor.getSelectionStart() == editor.getSelectionEnd() ); i++ )
		{
			swing( () -> { editor.setCaretPosition( local.length() ); return null; } );
			press( rename );
			Thread.sleep( 100 );
		}
		assertEquals( "a", swing( editor::getSelectedText ) );
		// the new name goes into every occurrence; text typed before them ends the rename and the old name comes back
		swing( () -> { editor.getDocument().insertString( editor.getSelectionEnd(), "b", null ); return null; } );
		final String renamed = local.replace( "@a", "@ab" );
		assertEquals( renamed, await( renamed, editor::getText ) );
		swing( () -> { editor.getDocument().insertString( 0, "x", null ); return null; } );
		assertEquals( "x" + local, await( "x" + local, editor::getText ) );
	}

	@Test
	void aGroovyObjectHasNoExtractionWhichLeavesRefactoringUsableAndTakesTranslationsInItsForm() throws Exception
	{
		final JTextComponent editor = edit( HELLO, GROOVY );
		// until its code model comes the refactoring says it has none; then, that nothing can be extracted
		assertTrue( warns( editor, GROOVY.indexOf( '6' ), GROOVY.length(), "refactor.extractLocal", "refactor.cantExtractLocal" ) );
		assertEquals( GROOVY, swing( editor::getText ) );
		// with the model there, Translations on the selected text puts in the Groovy form of the key's translation
		swing( () -> { editor.select( GROOVY.indexOf( '"' ), GROOVY.indexOf( ')' ) ); return null; } );
		press( menuItem( "objects.edition", "editor.lang-i18n" ) );
		final Window translations = window( Language.getText( "editor.lang-i18n" ) );
		swing( () -> { find( translations, JTextField.class, new ArrayList<JTextField>() ).get( 0 ).setText( "hello" ); return null; } );
		accept( Language.getText( "editor.lang-i18n" ) );
		final String translated = "out.println(palio.Groovy.module(\"lang\").getTranslation(\"hello\"))\nreturn 6 * 7";
		assertEquals( translated, await( translated, editor::getText ) );
		// no object can be extracted from it, and its locals are neither renamed nor inlined; none of them throws
		final LogRecorder log = new LogRecorder( "feedback" );
		final String local = translated + "\ndef n = 6 * 7\nprintln n";
		swing( () -> { editor.getDocument().insertString( translated.length(), local.substring( translated.length() ), null ); return null; } );
		assertTrue( warns( editor, local.lastIndexOf( '6' ), local.lastIndexOf( '7' ) + 1, "refactor.extractObject", "refactor.cantExtractObject" ) );
		swing( () -> { editor.setCaretPosition( local.length() ); return null; } );
		press( menuItem( "refactor.refactor", "refactor.localRename" ) );
		assertTrue( warns( editor, local.length(), local.length(), "refactor.inlineLocal", "refactor.cantInlineLocalNoModel" ) );
		log.close();
		assertEquals( local, swing( editor::getText ) );
		assertEquals( List.of(), log.errors() );
		// and the refactorings are still usable
		extractLocalVariablePutsTheSelectedExpressionIntoANewLocal();
	}

	@Test
	void aCompileErrorAfterWindowsLineEndsIsUnderlinedAndToldOnItsToken() throws Exception
	{
		final JTextComponent editor = edit( MENU, CODE );
		final String error = CODE + "\r\n<p>\r\n$[@a = (1]";
		swing( () -> { editor.getDocument().insertString( CODE.length(), error.substring( CODE.length() ), null ); return null; } );
		// the parser finds the ']' where it expects the ')'
		final int at = error.lastIndexOf( ']' );
		assertEquals( true, await( true, () -> errorAt( editor, at ) ) );
		assertTrue( String.valueOf( swing( () -> toolTipAt( editor, at ) ) ).contains( "\"]\"" ) );
	}

	@Test
	void aGroovyCompileErrorIsUnderlinedWhereTheCompilerFindsIt() throws Exception
	{
		final JTextComponent editor = edit( HELLO, GROOVY );
		final String error = GROOVY + "\ndef b = )";
		swing( () -> { editor.getDocument().insertString( GROOVY.length(), error.substring( GROOVY.length() ), null ); return null; } );
		final int at = error.lastIndexOf( ')' );
		assertEquals( true, await( true, () -> errorAt( editor, at ) ) );
	}

	/** The value of the named field that the object's class or one of its superclasses declares. */
	private static Object field( Object object, String name ) throws Exception
	{
		for( Class<?> type = object.getClass(); ; type = type.getSuperclass() )
			for( Field field : type.getDeclaredFields() )
				if( field.getName().equals( name ) ) { field.setAccessible( true ); return field.get( object ); }
	}

	@Test
	void aClosedCopyOfTheEditorIsNoLongerHeldByTheCodeModel() throws Exception
	{
		edit( MENU, CODE );
		final ObjectContentEditor content = ( ( ObjectManager )open( "OBJECT_MANAGER" ) ).getContentEditor();
		final SemanticAnalyzer analyzer = ( SemanticAnalyzer )field( content, "semanticAnalyzer" );
		// the editors the analyzer keeps a change handler for, and the listeners of its two engines
		final Callable<List<Integer>> held = () -> List.of( ( ( Map<?, ?> )field( analyzer, "documentChangeHandlers" ) ).size(),
				( ( Collection<?> )field( analyzer.getDefaultModelGenerationEngine(), "listeners" ) ).size(),
				( ( Collection<?> )field( analyzer.getDefaultInspectionEngine(), "listeners" ) ).size() );
		final List<Integer> before = swing( held );
		final Disposables disposables = new Disposables();
		swing( () -> content.cloneEditor( disposables, true, true, new HashMap<Class, Boolean>() ) );
		swing( () -> { disposables.disposeAll(); return null; } );
		assertEquals( before, swing( held ) );
	}

	@Test
	void aQuoteTypedOverAStringAndTheTextAfterItKeepsThatText() throws Exception
	{
		final Preferences misc = Preferences.getGlobalInstance().node( "/gui/editor/misc" );
		final Object engine = misc.get( "closing-token-engine" );
		misc.put( "closing-token-engine", ModelBasedClosingTokenEngine.class.getName() );
		try
		{
			final JTextComponent editor = edit( MENU, CODE );
			// the code model comes a moment after the object shows; the engine reads the strings from it
			until( () -> editor.getDocument().getDefaultRootElement().getAttributes().getAttribute( "SemanticModelAnalyzer" ) );
			swing( () -> {
				editor.select( CODE.indexOf( '"' ), CODE.indexOf( "</li>" ) );
				editor.getActionMap().get( editor.getInputMap().get( KeyStroke.getKeyStroke( ' ' ) ) ).actionPerformed( new ActionEvent( editor, ActionEvent.ACTION_PERFORMED, "\"" ) );
				return null;
			} );
			assertEquals( "<ul><li>$text.capitalize(\"\\\"home\\\")\"</li></ul>", swing( editor::getText ) );
		}
		finally
		{
			misc.put( "closing-token-engine", engine );
		}
	}
}
