/*
 * Test of the history's comparison of two versions of an object, opened as the object screen's
 * History action opens it, on the stand-in for the portal server (see DesignerOnStandIn).
 */
package solvitix.navigator.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import palio.services.designer.PalioMetaData;
import solvitix.editor.compare.FileComparisonPane;
import solvitix.modules.DesignerOnStandIn;
import solvitix.modules.ObjectManager;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.transaction.TransactionContext;

class HistoryCompareTest extends DesignerOnStandIn
{
	@Test
	void comparingTwoSavedVersionsShowsBothAndPaints() throws Exception
	{
		final String code = "out.println(\"Hello from Groovy\")\nreturn 6 * 7";
		final OmeaObjectId hello = PalioMetaData.objects().getObjectId( 3L );
		// Two saved versions: the stand-in keeps a history row of the object when its record changes.
		for( String line : List.of( "// first\n", "// second\n" ) )
		{
			final TransactionContext save = new TransactionContext( designer.palio().context() );
			final OmeaObject content = save.getEditable( PalioMetaData.objectTags().getObjectId( 3L ) );
			content.setAttribute( "content", line + content.getAttribute( "content" ) );
			save.getEditable( hello ).setAttribute( "name", line.trim() );
			save.commit();
		}

		final ObjectManager objects = ( ObjectManager )module( designer, "OBJECT_MANAGER" );
		final ShowObjectHistoryAction history = new ShowObjectHistoryAction( ShowObjectHistoryAction.ActionVariant.SHOW_HISTORY, objects, designer.palio(), objects.getContentPane() );
		history.setItem( hello );
		SwingUtilities.invokeLater( () -> history.actionPerformed( null ) );
		assertEquals( true, await( true, () -> shown( ShowObjectHistoryFrame.class ) != null ) );
		final ShowObjectHistoryFrame versions = swing( () -> shown( ShowObjectHistoryFrame.class ) );
		swing( () -> { find( versions, JTable.class, new ArrayList<JTable>() ).get( 0 ).selectAll(); return null; } );
		SwingUtilities.invokeLater( versions::compare );

		assertEquals( true, await( true, () -> shown( FileComparisonPane.class ) != null ) );
		final FileComparisonPane comparison = swing( () -> shown( FileComparisonPane.class ) );
		final List<String> texts = new ArrayList<String>();
		swing( () -> {
			comparison.paint( new BufferedImage( comparison.getWidth(), comparison.getHeight(), BufferedImage.TYPE_INT_RGB ).getGraphics() );
			for( JTextComponent text : find( comparison, JTextComponent.class, new ArrayList<JTextComponent>() ) ) texts.add( text.getText() );
			SwingUtilities.getWindowAncestor( comparison ).dispose();
			return null;
		} );
		assertEquals( Set.of( "// second\n// first\n" + code, "// first\n" + code ), new HashSet<String>( texts ) );
	}

	/** The pane of the type in a window that shows, or null. */
	private static <T> T shown( Class<T> type )
	{
		for( Window window : Window.getWindows() )
			if( window.isShowing() && !find( window, type, new ArrayList<T>() ).isEmpty() ) return find( window, type, new ArrayList<T>() ).get( 0 );
		return null;
	}
}
