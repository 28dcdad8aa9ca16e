/*
 * Test of the merge pane on an object open in the Objects screen's editor, on the stand-in for the
 * portal server (see DesignerOnStandIn).
 */
package solvitix.editor.merge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import javax.swing.JTree;

import org.junit.jupiter.api.Test;

import palio.services.designer.PalioMetaData;
import solvitix.modules.DesignerOnStandIn;
import solvitix.modules.ObjectManager;
import torn.omea.framework.core.OmeaObjectId;

class FileMergePaneTest extends DesignerOnStandIn
{
	private static final OmeaObjectId HELLO = PalioMetaData.objects().getObjectId( 3L );
	private static final String CODE = "out.println(\"Hello from Groovy\")\nreturn 6 * 7";

	private ObjectManager open() throws Exception
	{
		final ObjectManager objects = ( ObjectManager )module( designer, "OBJECT_MANAGER" );
		final JTree navigator = find( objects.getContentPane(), JTree.class, new ArrayList<JTree>() ).get( 0 );
		show( objects, HELLO, HELLO, () -> navigator.getSelectionPath().getLastPathComponent() );
		await( CODE, objects.getContentEditor().getEditor().getTextComponent()::getText );
		return objects;
	}

	/** An empty incoming version is merged against the lines of the others; the pane opens. */
	@Test
	void mergePaneOpensOnAnEmptyIncomingVersion() throws Exception
	{
		final ObjectManager objects = open();
		assertEquals( CODE, swing( () -> {
			final FileMergePane pane = new FileMergePane( objects.getContentEditor(), HELLO, CODE, "incoming", "", "local", CODE, new ConflictManager( objects, designer ) );
			pane.cancelButtonAction();
			pane.dispose();
			return objects.getContentEditor().getEditor().getTextComponent().getText();
		} ) );
	}

	/** Comparing again clears the differences on both sides and finds them anew. */
	@Test
	void compareAgainClearsAndFindsTheDifferencesOnBothSides() throws Exception
	{
		final ObjectManager objects = open();
		assertEquals( CODE, swing( () -> {
			final FileMergePane pane = new FileMergePane( objects.getContentEditor(), HELLO, CODE, "incoming", CODE + "\nreturn 1", "local", "return 2\n" + CODE, new ConflictManager( objects, designer ) );
			pane.compareAgain();
			pane.cancelButtonAction();
			pane.dispose();
			return objects.getContentEditor().getEditor().getTextComponent().getText();
		} ) );
	}
}
