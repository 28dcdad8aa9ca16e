/*
 * Test of the Objects screen's actions on the stand-in for the portal server (see
 * DesignerOnStandIn): compile, execute and execute in background from the object editor, the
 * navigator's edit form, the semantic problems of a Groovy object, its features editor, and an
 * image inserted from the media window.
 */
package solvitix.modules.object;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import palio.application.log.Report;
import palio.services.designer.PalioMetaData;
import palio.services.portal.importing.PortalImportOptions;
import pl.com.obtalor.jpalio.model.groovy.inspection.GroovyMultipleErrorsInspection;
import solvitix.editor.PalioCompilationsPane;
import solvitix.editor.PalioExecutionPane;
import solvitix.editor.SemanticProblemsPane;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.gui.actions.upload.UploadAndExecutePortalFileAction;
import solvitix.modules.DesignerOnStandIn;
import solvitix.modules.ObjectManager;
import solvitix.parts.MediaParts;
import solvitix.parts.SelectMediaFrame;
import solvitix.parts.TextInsertable;
import solvitix.project.Session;
import solvitix.util.DesignerLogger;
import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.net.DefaultClient;

class ObjectActionsTest extends DesignerOnStandIn
{
	/** The Groovy object "Hello": prints a line and returns 42. */
	private static final OmeaObjectId HELLO = PalioMetaData.objects().getObjectId( 3L );

	/** The designer's logging as its start sets it up; without a screen it stops at the log window, its loggers set. */
	@BeforeAll
	static void logging()
	{
		try
		{
			DesignerLogger.initialize();
		}
		catch( HeadlessException e )
		{
		}
	}

	/** Opens Hello on the Objects screen of the session, as the navigator shows it. */
	private static ObjectManager open( Session session ) throws Exception
	{
		final ObjectManager objects = ( ObjectManager )module( session, "OBJECT_MANAGER" );
		final JTextComponent editor = objects.getContentEditor().getEditor().getTextComponent();
		show( objects, HELLO, true, () -> editor.getText().startsWith( "out.println" ) );
		return objects;
	}

	/** Whether the session's connection listens to the server's notifications. */
	private static boolean listening( Session session ) throws Exception
	{
		return ( ( DefaultClient )session.getConnection() ).isSubscriptionEnabled();
	}

	private static <T> T first( Component component, Class<T> type )
	{
		return find( component, type, new ArrayList<T>() ).get( 0 );
	}

	/** The session is the user's second: the server still lists the first, gone, before it. */
	@Test
	void compileExecuteAndExecuteInBackgroundReachTheirResults() throws Exception
	{
		assertEquals( true, await( true, () -> listening( designer ) ) );
		designer.closeSession();
		final Session session = logon( "designer", "designer" );
		final ObjectTabbedFeatures features = first( open( session ).getContentPane(), ObjectTabbedFeatures.class );
		final JList<?> compilation = first( first( features, PalioCompilationsPane.class ), JList.class );
		final JTextArea execution = first( first( features, PalioExecutionPane.class ), JTextArea.class );
		final LogRecorder log = new LogRecorder( "solvitix.services.executor" );
		await( true, () -> listening( session ) );

		swing( () -> { for( AbstractButton action : find( first( features, JToolBar.class ), AbstractButton.class, new ArrayList<AbstractButton>() ) ) action.doClick(); return null; } );
		assertEquals( "hello: OK", await( "hello: OK", () -> compilation.getModel().getSize() > 0 ? compilation.getModel().getElementAt( 0 ) : null ) );
		assertEquals( "Hello from Groovy\n42\n", await( "Hello from Groovy\n42\n", execution::getText ) );
		assertEquals( List.of( "<pre>Hello from Groovy\n42</pre>" ), await( List.of( "<pre>Hello from Groovy\n42</pre>" ), () -> log.records.stream()
			.filter( record -> record.getParameters() != null && record.getParameters()[0] instanceof Report ).map( record -> ( ( Report )record.getParameters()[0] ).getHTML() ).toList() ) );
		log.close();
	}

	/** Edit… of the navigator's menu, twice: the first save also gives the object its edition state, which redraws it; the second does not. */
	@Test
	void renameByTheEditFormShowsTheNewTitleInTheTree() throws Exception
	{
		final JTree tree = first( open( designer ).getContentPane(), JTree.class );
		final var edit = designer.palio().objects.new EditObjectAction( tree ) {
			void rename( String name ) throws Exception
			{
				final StandardForm form = new StandardForm();
				createForm( form );
				setItem( HELLO );
				setupFrame( form );
				form.setField( "name", name );
				form.setField( "code", name.toLowerCase() );
				performAction( form );
			}
		};
		for( String name : List.of( "Greeter", "Report" ) )
		{
			swing( () -> { edit.rename( name ); return null; } );
			final String title = name + " (" + name.toLowerCase() + ")";
			assertEquals( title, await( title, () -> ( ( JLabel )tree.getCellRenderer().getTreeCellRendererComponent( tree, HELLO, false, false, true, tree.getRowForPath( tree.getSelectionPath() ), false ) ).getText() ) );
			assertEquals( true, await( true, () -> designer.getVersionControl().getState( HELLO ) != null ) );
		}
	}

	/** The Semantic problems tab lists a syntax error typed at the end of the code as soon as the model has it, and once when the inspections of the object have run too. */
	@Test
	void groovySyntaxErrorIsListedOnce() throws Exception
	{
		final ObjectManager objects = open( designer );
		final SemanticProblemsPane problems = first( objects.getContentPane(), SemanticProblemsPane.class );
		final Field field = SemanticProblemsPane.class.getDeclaredField( "semanticAnalyzer" );
		field.setAccessible( true );
		final SemanticAnalyzer analyzer = ( SemanticAnalyzer )field.get( problems );
		final JTextComponent editor = objects.getContentEditor().getEditor().getTextComponent();
		final JList<?> list = first( problems, JList.class );
		final Callable<List<String>> listed = () -> {
			final List<String> texts = new ArrayList<String>();
			for( int i = 0; i < list.getModel().getSize(); i++ ) texts.add( list.getModel().getElementAt( i ).toString() );
			return texts;
		};
		final String message = "unexpected token:";
		swing( () -> { editor.getDocument().insertString( editor.getDocument().getLength(), "\ndef x = (", null ); return null; } );

		assertEquals( true, await( true, () -> listed.call().stream().anyMatch( text -> text.contains( message ) ) ) );
		assertEquals( true, await( true, () -> analyzer.getDefaultModelGenerationEngine().getInternalModel( HELLO ).getInspectionResultsEntrySet().stream()
			.anyMatch( result -> result.getKey() instanceof GroovyMultipleErrorsInspection && result.getValue().getInspections().iterator().hasNext() ) ) );
		final List<String> texts = swing( () -> { problems.getSyntaxMessages(); return listed.call(); } );
		assertEquals( 1, texts.size(), texts.toString() );
		assertTrue( texts.get( 0 ).contains( message ), texts.get( 0 ) );
	}

	/** The features editor lists the features of the object Menu, and none once a page is selected. */
	@Test
	void theFeaturesEditorEmptiesWhenTheSelectionLeavesTheObjects() throws Exception
	{
		final ObjectsRelatedFeaturesEditor features = swing( () -> new ObjectsRelatedFeaturesEditor( designer.palio(), true ) );
		final JList<?> list = first( features.getPane(), JList.class );
		swing( () -> { features.startEditing( PalioMetaData.objects().getObjectId( 2L ) ); return null; } );
		assertEquals( 1, await( 1, () -> list.getModel().getSize() ) );
		swing( () -> { features.startEditing( PalioMetaData.pages().getObjectId( 1L ) ); return null; } );
		assertEquals( 0, await( 0, () -> list.getModel().getSize() ) );
	}

	/** A PNG medium chosen in the media window goes into the code as an img of its size: its mime type's value, not its name, says image. */
	@Test
	void anImageChosenInTheMediaWindowIsInsertedWithItsSize() throws Exception
	{
		final File file = data.resolve( "media.zip" ).toFile();
		try( ZipOutputStream zip = new ZipOutputStream( new FileOutputStream( file ) ) )
		{
			zip.putNextEntry( new ZipEntry( "database.xml" ) );
			zip.write( ( "<database codes='false'><pool name='mime types'><object key='2'><name>PNG image</name><value>image/png</value></object></pool><pool name='media'>"
				+ "<object key='1'><name>Logo</name><code>logo</code><type>1</type><mimeType>2</mimeType><content file='logo.png'/></object></pool></database>" ).getBytes( StandardCharsets.UTF_8 ) );
			zip.putNextEntry( new ZipEntry( "logo.png" ) );
			ImageIO.write( new BufferedImage( 3, 2, BufferedImage.TYPE_INT_RGB ), "png", zip );
		}
		new UploadAndExecutePortalFileAction( designer, null ).new UploadFileProcess( new PortalImportOptions(), file ).start();
		final OmeaObjectId logo = PalioMetaData.media().getObjectId( 1L );
		await( true, () -> designer.palio().context().get( logo, false ) != null );

		final StringBuilder inserted = new StringBuilder();
		final MediaParts parts = new MediaParts( designer, new TextInsertable() {
			public boolean canInsert() { return true; }
			public void insertText( String text ) { inserted.append( text ); }
			public Component getPane() { return new JPanel(); }
		}, false );
		final SelectMediaFrame frame = swing( () -> new SelectMediaFrame( designer, false ) );
		frame.setSelectionDelegate( parts );
		swing( () -> { frame.selectMedia( logo ); return null; } );
		await( logo, () -> first( frame, JList.class ).getSelectedValue() );
		swing( () -> { frame.ok(); return null; } );
		assertEquals( "<img src=\"$media.url(\"logo\")\" width=\"3\" height=\"2\" border=\"0\"/>", inserted.toString() );
	}
}
