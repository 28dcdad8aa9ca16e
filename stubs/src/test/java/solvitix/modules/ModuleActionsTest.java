/*
 * Test of the actions of the Globals, Connectors and Schema screens on the stand-in for the portal
 * server, pressed as their user presses them (see DesignerOnScreen).
 */
package solvitix.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;

import palio.application.util.ActionLocale;
import palio.services.designer.PalioMetaData;
import palio.application.gui.StandardFormFrame;
import solvitix.main.Module;
import solvitix.modules.schema.SchemaManager;
import solvitix.modules.schema.lib.erd.ERDLibrary;
import solvitix.modules.schema.main.SchemaMainPane;
import solvitix.modules.schema.project.SchemaHolder;
import solvitix.project.Session;
import solvitix.util.DefaultActionLocale;
import solvitix.util.Language;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.schema.Schema;
import torn.schema.SchemaLoadingException;
import torn.schema.Template;

class ModuleActionsTest extends DesignerOnScreen
{
	private static Object value( Session session, OmeaObjectId id, String slot ) throws Exception
	{
		final OmeaObject object = session.palio().context().get( id, false );
		return object == null ? "deleted" : object.getAttribute( slot );
	}

	/** Fills the form of the window and presses its OK. */
	private static void fill( String title, Object... fieldsAndValues ) throws Exception
	{
		final StandardFormFrame frame = ( StandardFormFrame )window( title );
		swing( () -> {
			for( int i = 0; i < fieldsAndValues.length; i += 2 ) frame.getForm().setField( fieldsAndValues[i], fieldsAndValues[i + 1] );
			frame.ok();
			return null;
		} );
	}

	@Test
	void aGlobalIsCreatedChangedAndDeletedOnItsScreen() throws Exception
	{
		final Session other = logon( "designer", "designer" );
		final OmeaObjectId footer = PalioMetaData.globals().getObjectId( "site.footer" );
		final Module globals = open( "GLOBALS_MANAGER" );
		final ActionLocale names = new DefaultActionLocale( "globals" );
		final JTable table = find( globals.getContentPane(), JTable.class, new ArrayList<JTable>() ).get( 0 );

		press( button( globals.getContentPane(), names.creation() ) );
		fill( names.creation(), "name", "site.footer", "value", "one" );
		assertEquals( "one", ask( "one", () -> value( other, footer, "value" ) ) );

		swing( () -> { for( int row = 0; row < table.getRowCount(); row++ ) if( "site.footer".equals( table.getValueAt( row, 0 ) ) ) table.setRowSelectionInterval( row, row ); return null; } );
		press( button( globals.getContentPane(), names.edition() ) );
		fill( names.edition(), "value", "two" );
		assertEquals( "two", ask( "two", () -> value( other, footer, "value" ) ) );

		press( button( globals.getContentPane(), names.deletion() ) );
		accept( WARNING );
		assertEquals( "deleted", ask( "deleted", () -> value( other, footer, "value" ) ) );
	}

	/** A console of the connector runs a change and a select, and shows the rows it read. */
	@Test
	void theConnectorsConsoleRunsAChangeAndAQueryOnTheConnector() throws Exception
	{
		final Module connectors = open( "CONNECTORS_MANAGER" );
		press( find( connectors.getContentPane(), AbstractButton.class, new ArrayList<AbstractButton>() ).get( 0 ) );
		final JList<?> consoles = until( () -> {
			for( java.awt.Window window : java.awt.Window.getWindows() )
				for( JList<?> list : find( window, JList.class, new ArrayList<JList>() ) ) if( list.isShowing() && list.getModel().getSize() > 0 ) return list;
			return null;
		} );
		swing( () -> {
			final Rectangle data = consoles.getCellBounds( 0, 0 );
			consoles.setSelectedIndex( 0 );
			consoles.dispatchEvent( new MouseEvent( consoles, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, data.x + 2, data.y + 2, 1, false, MouseEvent.BUTTON1 ) );
			return null;
		} );

		final JEditorPane query = in( connectors.getContentPane(), JEditorPane.class );
		final JTable rows = in( connectors.getContentPane(), JTable.class );
		final AbstractButton execute = button( connectors.getContentPane(), Language.getText( "connectors.execute-query-description" ) );
		swing( () -> { query.setText( "update customers set city = 'Paris' where id = 2" ); return null; } );
		press( execute );
		assertEquals( true, await( true, () -> find( connectors.getContentPane(), JLabel.class, new ArrayList<JLabel>() ).stream().anyMatch( label -> label.getText().endsWith( Language.getText( "connectors.operation-successful" ) ) ) ) );
		swing( () -> { query.setText( "select name, city from customers order by id" ); return null; } );
		press( execute );
		assertEquals( "Bob Brown Paris", await( "Bob Brown Paris", () -> rows.getRowCount() == 3 ? rows.getValueAt( 1, 0 ) + " " + rows.getValueAt( 1, 1 ) : null ) );
	}

	/** A script generated from a schema drawn on the screen runs on the connector it is sent to. */
	@Test
	void aGeneratedScriptSentToTheServerRunsOnTheConnector() throws Exception
	{
		final SchemaManager schemas = ( SchemaManager )open( "SCHEMA_MANAGER" );
		final SchemaMainPane screen = in( schemas.getContentPane(), SchemaMainPane.class );
		final SchemaHolder holder = swing( () -> {
			schemas.getProject().openEmpty();
			final SchemaHolder opened = schemas.getProject().getAllSchemas().getObjects().iterator().next();
			for( Template template : ERDLibrary.getInstance().getTemplates() ) if( template.getName().equals( "StdTable" ) ) template.instantiate( opened.getSchema(), new Point[] { new Point( 20, 20 ) } );
			opened.getSchema().getElements().iterator().next().getProperties().putValue( "name", "ORDERS" );
			return opened;
		} );
		final JTree tree = screen.schemaSelector.getControl();
		swing( () -> { screen.schemaSelector.setSelectedItem( holder ); return null; } );

		press( button( rightClick( tree ), Language.getText( "schema.script" ) ) );
		accept( Language.getText( "schema.generate.title" ) );
		accept( Language.getText( "schema.execution.title" ) );
		accept( NOTE );
		assertEquals( 0L, ( ( Number )designer.executeSQLQuery( "data", "select count(*) from ORDERS", 1, 100 ).data.get( 0 )[0] ).longValue() );
	}

	/** A stored schema that does not load fails each time a script starts from it; a holder with no source is not waited for. */
	@Test
	void aStoredSchemaThatDoesNotLoadFailsEachTimeAScriptStartsFromIt() throws Exception
	{
		final SchemaManager schemas = ( SchemaManager )open( "SCHEMA_MANAGER" );
		final SchemaHolder bad = new SchemaHolder( schemas.getProject() );
		bad.setDBFile( designer.schemaPut( "BAD", "1", "not a schema" ) );
		for( int round = 0; round < 2; round++ )
			assertThrows( SchemaLoadingException.class, () -> assertTimeoutPreemptively( Duration.ofSeconds( 10 ), bad::ensureIsReadyOrDirty ) );
		assertNull( assertTimeoutPreemptively( Duration.ofSeconds( 10 ), new SchemaHolder( schemas.getProject() )::ensureIsReadyOrDirty ) );
	}

	/** A schema being saved is waited for, and the save ends while one waits; a save that fails leaves an edited schema edited. */
	@Test
	void aSchemaIsWaitedForWhileItSavesAndStaysEditedWhenTheSaveFails() throws Exception
	{
		final SchemaManager schemas = ( SchemaManager )open( "SCHEMA_MANAGER" );
		final SchemaHolder holder = swing( () -> { schemas.getProject().openEmpty(); return schemas.getProject().getAllSchemas().getObjects().iterator().next(); } );
		holder.setState( SchemaHolder.SchemaState.SAVING );
		final Schema[] waited = new Schema[1];
		final Thread waiter = new Thread( () -> { try { waited[0] = holder.ensureIsReadyOrDirty(); } catch( Exception e ) { } } );
		waiter.start();
		until( () -> waiter.getState() == Thread.State.TIMED_WAITING ? true : null );
		assertTimeoutPreemptively( Duration.ofMillis( 500 ), () -> holder.setState( SchemaHolder.SchemaState.READY ) );
		waiter.join( 5000 );
		assertEquals( holder.getSchema(), waited[0] );

		holder.setState( SchemaHolder.SchemaState.DIRTY );
		assertThrows( IOException.class, () -> holder.saveAs( data.toFile() ) );
		assertEquals( SchemaHolder.SchemaState.DIRTY, holder.getState() );
	}
}
