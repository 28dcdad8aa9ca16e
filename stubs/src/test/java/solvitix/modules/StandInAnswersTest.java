/*
 * Test of the stand-in's answers as the designer's own frames and actions read them (see
 * DesignerOnStandIn): translations, the revision of deleted objects, version files and the upload
 * of a portal file.
 */
package solvitix.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.LogRecord;
import java.util.zip.ZipInputStream;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import palio.services.designer.PalioMetaData;
import palio.services.portal.importing.PortalImportOptions;
import palio.services.portal.importing.MergeOption;
import solvitix.editor.features.i18n.InternationalizationFrame2;
import solvitix.gui.FormsPane;
import solvitix.gui.actions.upload.UploadAndExecutePortalFileAction;
import solvitix.main.Module;
import solvitix.navigator.actions.SaveObjectIntoDatabaseFrame;
import solvitix.portal.CreatePortalFileProcess;
import solvitix.types.versioner.VersionerMetaData;
import solvitix.util.DesignerLogger;
import solvitix.util.DownloadFileAction;
import solvitix.util.Language;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;

class StandInAnswersTest extends DesignerOnStandIn
{
	private static final String HELLO = "out.println(\"Hello from Groovy\")\nreturn 6 * 7";

	/** The designer's logging as its start sets it up: the session logs the notices of its services. */
	@BeforeAll
	static void logging()
	{
		DesignerLogger.initialize();
	}

	/** Edit › Lang i18n before any language is chosen: the frame opens, proposes the texts of every language, and OK writes a key. */
	@Test
	void translationFrameProposesEveryLanguageAndWritesAKeyWithNoCategory() throws Exception
	{
		final InternationalizationFrame2 frame = swing( () -> prepared( new InternationalizationFrame2( designer, "", null, null, null, null ) ) );
		final JTable proposals = find( frame, JTable.class, new ArrayList<JTable>() ).get( 0 );
		final List<String> welcome = List.of( "<html>welcome</html>", "<html>common</html>", "<html>Welcome</html>", "<html>Witaj</html>" );
		// The proposals' rows: key, category, then the text of each language.
		assertEquals( welcome, await( welcome, () -> {
			final List<String> row = new ArrayList<String>();
			for( int column = 0; column < 4; column++ ) row.add( String.valueOf( proposals.getModel().getValueAt( 0, column ) ) );
			return row;
		} ) );
		// OK with no category chosen writes the new key under no category.
		final JTextField key = find( frame, JTextField.class, new ArrayList<JTextField>() ).get( 0 );
		assertEquals( Boolean.TRUE, swing( () -> { key.setText( "greeting" ); return frame.executeAction(); } ) );
		assertEquals( Map.of( "en", "", "pl", "" ), designer.langReadTranslations( null, "greeting" ) );
	}

	/** Team › Create revision after an object was deleted: the list titles it by its code, and the revision takes it. */
	@Test
	void createRevisionListsADeletedObjectByItsCodeAndTakesIt() throws Exception
	{
		final OmeaObjectId style = PalioMetaData.objects().getObjectId( 4L );
		final TransactionContext transaction = new TransactionContext( designer.palio().context() );
		transaction.getEditable( style ).makeTransitory();
		transaction.commit();

		final SaveObjectIntoDatabaseFrame frame = swing( () -> prepared( new SaveObjectIntoDatabaseFrame( designer.palio(), null ) ) );
		final JTable table = find( frame, JTable.class, new ArrayList<JTable>() ).get( 0 );
		assertEquals( List.of( "style" ), swing( () -> {
			final List<String> titles = new ArrayList<String>();
			for( int row = 0; row < table.getRowCount(); row++ ) titles.add( ( ( JLabel )table.prepareRenderer( table.getCellRenderer( row, 2 ), row, 2 ) ).getText() );
			return titles;
		} ) );

		final JTextArea comment = find( frame, JTextArea.class, new ArrayList<JTextArea>() ).get( 0 );
		assertEquals( Boolean.TRUE, swing( () -> { frame.includeAll(); comment.setText( "Style dropped" ); return frame.executeAction(); } ) );
		assertEquals( "Style dropped", designer.versioningGetHistory( style ).iterator().next()[4] );
	}

	/**
	 * The Versions screen's add action makes a full file of version 1.0 and an update from 1.0 to a
	 * version made after an edit, and its save action downloads them: the full file holds the
	 * object as it was in 1.0, not as it is now, the update only what changed up to the new version.
	 * Deleting the update takes it from the version's list, and only a file made is told as created.
	 */
	@Test
	void versionFilesHoldTheirVersionsState() throws Exception
	{
		// The session's notices are logged here.
		final LogRecorder log = new LogRecorder( "solvitix.services.versioner" );
		edit( PalioMetaData.objectTags().getObjectId( 3L ), "changed" );
		assertEquals( true, await( true, () -> designer.palio().context().select( Queries.all( PalioMetaData.designerHistory() ) ).hasNext() ) );
		final TransactionContext versioner = new TransactionContext( designer.versioner().context() );
		final OmeaObject version = versioner.newTransitoryObject( Queries.all( VersionerMetaData.getInstance().getPool( "versions" ) ) );
		version.makePermanent();
		version.setAttribute( "name", "2.0" );
		versioner.commit();

		final Module versions = module( designer, "VERSION_MANAGER" );
		final Action create = action( versions, Language.getText( "files.create.title" ) );
		// Its menu and its version window need a screen: the test calls what their choices call.
		final Method createFile = create.getClass().getDeclaredMethod( "createFile", Long.class );
		createFile.setAccessible( true );
		final JTree tree = find( versions.getContentPane(), JTree.class, new ArrayList<JTree>() ).get( 0 );
		assertEquals( 2, await( 2, () -> tree.getModel().getChildCount( tree.getModel().getRoot() ) ) );
		final OmeaObjectId first = ( ( SimplePool )VersionerMetaData.getInstance().getPool( "versions" ) ).getObjectId( 1L );
		assertEquals( first, show( versions, first, first, () -> tree.getSelectionPath().getLastPathComponent() ) );
		swing( () -> createFile.invoke( create, ( Long )null ) );
		assertEquals( 1, await( 1, () -> files().size() ) );
		assertEquals( version.getId(), show( versions, version.getId(), version.getId(), () -> tree.getSelectionPath().getLastPathComponent() ) );
		swing( () -> createFile.invoke( create, 1L ) );
		assertEquals( 2, await( 2, () -> files().size() ) );

		final Map<String, Element> full = download( versions, files().get( 0 ) ), update = download( versions, files().get( 1 ) );
		assertEquals( HELLO, content( full.get( "object tags 3" ) ) );
		assertEquals( List.of( "designer-history 1", "designer-history 2", "object tags 3" ), new ArrayList<String>( update.keySet() ) );
		assertEquals( "changed", content( update.get( "object tags 3" ) ) );

		final JTable list = find( versions.getContentPane(), JTable.class, new ArrayList<JTable>() ).get( 0 );
		assertEquals( 1, await( 1, () -> list.getRowCount() ) );
		final Long dropped = ( Long )( ( SimplePool.Id )files().get( 1 ) ).getKey();
		designer.dropVersionFile( dropped );
		assertEquals( 0, await( 0, () -> list.getRowCount() ) );
		// Executing the dropped file fails; its notice comes after any the delete sent.
		designer.executeVersionFile( dropped, new String[0] );
		final String created = Language.getText( "versions.file-created" );
		final List<String> expected = List.of( created, created, Language.getText( "versions.cannot-create-file" ) );
		assertEquals( expected, await( expected, () -> log.records.stream().map( LogRecord::getMessage ).toList() ) );
		log.close();
	}

	/** Upload execute of a portal file with the application code dropped and inserted: each object keeps the content the file gives it. */
	@Test
	void uploadExecuteWithDropInsertKeepsTheObjectsContent() throws Exception
	{
		final CreatePortalFileProcess export = new CreatePortalFileProcess( null, false );
		export.addObjects( designer.palio().context().select( Queries.all( PalioMetaData.types() ) ) );
		export.addObjects( designer.palio().context().select( Queries.all( PalioMetaData.objects() ) ) );
		final File file = data.resolve( "portal.zip" ).toFile();
		export.exportAll( designer.palio().context(), file );
		export.join();
		edit( PalioMetaData.objectTags().getObjectId( 3L ), "changed" );

		final PortalImportOptions options = new PortalImportOptions();
		options.setOptionsForApplicationCode( MergeOption.DROP_INSERT );
		new UploadAndExecutePortalFileAction( designer, null ).new UploadFileProcess( options, file ).start();
		assertEquals( HELLO, await( HELLO, () -> designer.palio().context().get( PalioMetaData.objectTags().getObjectId( 3L ) ).getAttribute( "content" ) ) );
	}

	/** The pane laid out as its dialog lays it out, in a root pane of its own (a dialog needs a screen). */
	private static <T extends FormsPane> T prepared( T pane )
	{
		new JRootPane().getContentPane().add( pane );
		pane.preparePane();
		return pane;
	}

	private void edit( OmeaObjectId tag, String content ) throws Exception
	{
		final TransactionContext transaction = new TransactionContext( designer.palio().context() );
		transaction.getEditable( tag ).setAttribute( "content", content );
		transaction.commit();
	}

	/** The action of the screen's tool button with this description (the button listens to it). */
	private static Action action( Module module, String description )
	{
		for( AbstractButton button : find( module.getContentPane(), AbstractButton.class, new ArrayList<AbstractButton>() ) )
			for( ActionListener listener : button.getActionListeners() )
				if( listener instanceof Action && description.equals( ( ( Action )listener ).getValue( Action.SHORT_DESCRIPTION ) ) ) return ( Action )listener;
		throw new AssertionError( description );
	}

	/** The version files the designer sees, oldest first. */
	private List<OmeaObjectId> files() throws Exception
	{
		final List<OmeaObjectId> files = new ArrayList<OmeaObjectId>();
		final OmeaPool pool = VersionerMetaData.getInstance().getPool( "files" );
		for( QueryResult result = designer.versioner().context().select( Queries.all( pool ) ); result.hasNext(); ) files.add( result.next().getId() );
		files.sort( ( one, other ) -> one.toString().compareTo( other.toString() ) );
		return files;
	}

	/**
	 * Downloads the version file as the screen's save action does once the target file is chosen
	 * (its file dialog needs a screen), and answers its objects by pool and key.
	 */
	private Map<String, Element> download( Module versions, OmeaObjectId versionFile ) throws Exception
	{
		Action save = null;
		for( AbstractButton button : find( versions.getContentPane(), AbstractButton.class, new ArrayList<AbstractButton>() ) )
			for( ActionListener listener : button.getActionListeners() )
				if( listener instanceof DownloadFileAction ) save = ( Action )listener;
		final File target = data.resolve( versionFile.toString() + ".zip" ).toFile();
		final Constructor<?> process = Class.forName( "solvitix.util.DownloadFileAction$DownloadFileProcess" ).getDeclaredConstructors()[0];
		process.setAccessible( true );
		final Thread download = ( Thread )process.newInstance( save, new FileOutputStream( target ), target, versionFile );
		download.start();
		download.join();
		final NodeList found;
		try( ZipInputStream in = new ZipInputStream( new ByteArrayInputStream( Files.readAllBytes( target.toPath() ) ) ) )
		{
			assertEquals( "portal.xml", in.getNextEntry().getName() );
			found = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( in ).getElementsByTagName( "object" );
		}
		final Map<String, Element> objects = new TreeMap<String, Element>();
		for( int i = 0; i < found.getLength(); i++ )
			objects.put( ( ( Element )found.item( i ) ).getAttribute( "pool" ) + " " + ( ( Element )found.item( i ) ).getAttribute( "key" ), ( Element )found.item( i ) );
		return objects;
	}

	private static String content( Element tag )
	{
		return tag.getElementsByTagName( "content" ).item( 0 ).getTextContent();
	}
}
