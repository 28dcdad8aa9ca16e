/*
 * Test of the comparison of two versions of an object from its history, on the stand-in for the
 * portal server (see DesignerOnStandIn): the comparison pane is built and laid out as the history
 * window's "Compare the selected versions" builds and shows it, its separator is painted off
 * the screen, so no display is needed, and its Cancel button closes it.
 */
package solvitix.navigator.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Container;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import palio.services.designer.PalioMetaData;
import solvitix.editor.compare.CompareSeparatorPanel;
import solvitix.editor.compare.FileComparisonPane;
import solvitix.editor.compare.FileHistoryAccess;
import solvitix.modules.DesignerOnStandIn;
import solvitix.modules.ObjectManager;
import solvitix.util.DesignerLogger;
import solvitix.util.Language;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.transaction.TransactionContext;

class HistoryCompareTest extends DesignerOnStandIn
{
	@BeforeAll
	static void startLogging()
	{
		// as the designer's start does: an error escaping a button's action then reaches the feedback log
		DesignerLogger.initialize();
	}

	@Test
	void comparingTwoSavedVersionsShowsTheirDifferenceAndPaints() throws Exception
	{
		final String code = "out.println(\"Hello from Groovy\")\nreturn 6 * 7";
		final OmeaObjectId hello = PalioMetaData.objects().getObjectId( 3L );
		// Two saved versions of the object's code alone, as Save all saves an object no longer shown.
		for( String line : List.of( "// first\n", "// second\n" ) )
		{
			final TransactionContext save = new TransactionContext( designer.palio().context() );
			final OmeaObject content = save.getEditable( PalioMetaData.objectTags().getObjectId( 3L ) );
			content.setAttribute( "content", line + content.getAttribute( "content" ) );
			save.commit();
		}
		final List<Date> dates = new ArrayList<Date>();
		for( Object[] entry : designer.versioningGetHistory( hello ) ) dates.add( ( Date )entry[1] );

		final ObjectManager objects = ( ObjectManager )module( designer, "OBJECT_MANAGER" );
		final FileComparisonPane comparison = swing( () -> new FileComparisonPane( objects.getContentEditor(), dates.get( 0 ).toString(),
			FileHistoryAccess.getArchivedState( designer, hello, dates.get( 0 ) ), dates.get( 1 ).toString(), FileHistoryAccess.getArchivedState( designer, hello, dates.get( 1 ) ) ) );
		final List<String> texts = swing( () -> {
			comparison.preparePane();
			comparison.setSize( 1000, 700 );
			layOut( comparison );
			// The band between the two texts; the line numbers beside them paint only on the screen.
			find( comparison, CompareSeparatorPanel.class, new ArrayList<CompareSeparatorPanel>() ).get( 0 ).paint( new BufferedImage( 1000, 700, BufferedImage.TYPE_INT_RGB ).getGraphics() );
			final List<String> shown = new ArrayList<String>();
			for( JTextComponent text : find( comparison, JTextComponent.class, new ArrayList<JTextComponent>() ) ) shown.add( text.getText() );
			shown.add( String.valueOf( comparison.getDifferences().size() ) );
			return shown;
		} );
		assertEquals( List.of( "// first\n" + code, "// second\n// first\n" + code, "1" ), texts );
		// Cancel closes it with nothing to revoke, as no object is edited: an error would reach the feedback log.
		final LogRecorder log = new LogRecorder( "feedback" );
		final JButton cancel = swing( () -> find( comparison, JButton.class, new ArrayList<JButton>() ).stream()
			.filter( button -> Language.getText( "versioning.cancel-button" ).equals( button.getText() ) ).findFirst().get() );
		SwingUtilities.invokeLater( cancel::doClick );
		swing( () -> { comparison.dispose(); return null; } );
		log.close();
		assertEquals( List.of(), log.errors() );
	}

	private static void layOut( Container container )
	{
		container.doLayout();
		for( java.awt.Component child : container.getComponents() ) if( child instanceof Container ) layOut( ( Container )child );
	}
}
