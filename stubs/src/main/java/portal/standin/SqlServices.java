/*
 * Stand-in for the portal server (not part of the designer): its connectors, each an H2 database
 * in the data directory (made from the connector's script of the data file when it is new), the
 * query results the designer pages through, and the database schema files and scripts.
 */
package portal.standin;

import java.io.File;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.h2.tools.RunScript;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import palio.connectors.SQLQueryResult;
import palio.services.users.PalioUser;
import pl.com.obtalor.jpalio.portal.schema.DatabaseSchemaFile;
import solvitix.modules.schema.lib.erd.ERDUtils;
import torn.omea.framework.errors.OmeaException;
import torn.omea.net.CallParts;

class SqlServices
{
	private final PortalStandIn portal;
	private final Map<String, Connection> connections = new HashMap<String, Connection>();

	SqlServices( PortalStandIn portal )
	{
		this.portal = portal;
		portal.serve( "palio.connectors", this::connectors );
		portal.serve( "palio.schema", this::schema );
	}

	synchronized Connection connection( String name ) throws Exception
	{
		Connection connection = connections.get( name );
		if( connection != null ) return connection;
		final String[] connector = portal.store.connectors.get( name );
		if( connector == null ) throw new OmeaException( "No connector " + name );
		final File database = new File( portal.store.dataDir, "connector-" + name );
		final boolean created = !new File( database.getPath() + ".mv.db" ).exists();
		connection = DriverManager.getConnection( "jdbc:h2:" + database.getAbsolutePath(), "sa", "" );
		if( created ) RunScript.execute( connection, new StringReader( connector[1] ) );
		connections.put( name, connection );
		return connection;
	}

	synchronized void shutdown()
	{
		for( Connection connection : connections.values() )
			try
			{
				connection.close();
			}
			catch( SQLException ignored )
			{
			}
		connections.clear();
	}

	private Object connectors( Object request, PalioUser user, Object call ) throws Exception
	{
		if( "palio.connectors".equals( request ) )
		{
			final Map<String, String> classes = new LinkedHashMap<String, String>();
			for( Map.Entry<String, String[]> connector : portal.store.connectors.entrySet() ) classes.put( connector.getKey(), connector.getValue()[0] );
			return classes;
		}
		final Object[] parts = ( Object[] )request;
		final long start = ( Long )parts[2];
		final int count = ( Integer )parts[3];
		final Connection connection = connection( ( String )parts[0] );
		synchronized( connection )
		{
			try( Statement statement = connection.createStatement(); ResultSet rows = statement.executeQuery( ( String )parts[1] ) )
			{
				final ResultSetMetaData meta = rows.getMetaData();
				final SQLQueryResult result = new SQLQueryResult();
				result.columnNames = new String[meta.getColumnCount()];
				result.columnTypes = new String[meta.getColumnCount()];
				for( int i = 0; i < result.columnNames.length; i++ )
				{
					result.columnNames[i] = meta.getColumnLabel( i + 1 );
					result.columnTypes[i] = meta.getColumnClassName( i + 1 );
				}
				result.data = new ArrayList<Object[]>();
				for( ; rows.next(); result.allCount++ )
				{
					if( result.allCount + 1 < start || count > 0 && result.allCount + 1 >= start + count ) continue;
					final Object[] row = new Object[result.columnNames.length];
					for( int i = 0; i < row.length; i++ ) row[i] = value( rows.getObject( i + 1 ) );
					result.data.add( row );
				}
				return result;
			}
		}
	}

	/** A value the designer can read: the driver's own classes become their text or bytes. */
	private static Object value( Object value ) throws SQLException
	{
		if( value instanceof Clob ) return ( ( Clob )value ).getSubString( 1, ( int )( ( Clob )value ).length() );
		if( value instanceof Blob ) return ( ( Blob )value ).getBytes( 1, ( int )( ( Blob )value ).length() );
		return value == null || value.getClass().getName().startsWith( "java." ) ? value : value.toString();
	}

	private Object schema( Object request, PalioUser user, Object call ) throws Exception
	{
		final String[] parts = ( String[] )request;
		final PortalStore store = portal.store;
		if( parts[0].equals( "GET" ) ) synchronized( store ) { return new ArrayList<DatabaseSchemaFile>( store.schemas ); }
		if( parts[0].equals( "PUT" ) )
		{
			final Date now = new Date();
			final DatabaseSchemaFile file;
			synchronized( store )
			{
				long id = 0;
				for( DatabaseSchemaFile s : store.schemas ) id = Math.max( id, s.getId() );
				store.schemas.add( file = new DatabaseSchemaFile( id + 1, parts[1], parts[2], parts[3], now ) );
			}
			portal.save();
			return new Object[] { file.getId(), now };
		}
		if( parts[0].equals( "EXECUTE" ) )
		{
			final Connection connection = connection( parts[2] );
			synchronized( connection ) { RunScript.execute( connection, new StringReader( parts[1] ) ); }
			return CallParts.CONFIRMATION;
		}
		if( parts[0].equals( "GENERATE" ) )
		{
			if( parts[3].equals( "CONNECTOR" ) ) connection( parts[4] );
			else if( !parts[4].toLowerCase().startsWith( "postgre" ) ) throw new OmeaException( "The stand-in generates scripts for PostgreSQL and its connectors only, not " + parts[4] );
			return update( tables( parts[1] ), tables( parts[2] ) );
		}
		throw new OmeaException( "Unknown request: " + parts[0] );
	}

	/** The tables of a GenericDatabase document, by name. */
	private static Map<String, Element> tables( String document ) throws Exception
	{
		final Map<String, Element> tables = new LinkedHashMap<String, Element>();
		if( document == null ) return tables;
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
		for( Element table : PortalStore.children( factory.newDocumentBuilder().parse( new InputSource( new StringReader( document ) ) ).getDocumentElement(), "table" ) )
			tables.put( table.getAttribute( "name" ), table );
		return tables;
	}

	private static Map<String, Element> named( Element table, String tag, String attribute )
	{
		final Map<String, Element> found = new LinkedHashMap<String, Element>();
		if( table != null ) for( Element e : PortalStore.children( table, tag ) ) found.put( e.getAttribute( attribute ), e );
		return found;
	}

	private static String column( Element column )
	{
		return column.getAttribute( "name" ) + " " + ERDUtils.getPostgreSQLType( column.getAttribute( "type" ) ) + ( "false".equals( column.getAttribute( "nullable" ) ) ? " NOT NULL" : "" );
	}

	/** The script that turns the database of one schema into that of the other. */
	static String update( Map<String, Element> from, Map<String, Element> to )
	{
		final StringBuilder script = new StringBuilder();
		final List<String> keys = new ArrayList<String>();
		for( Element table : to.values() )
		{
			final String name = table.getAttribute( "name" );
			final Map<String, Element> columns = named( table, "column", "name" ), old = named( from.get( name ), "column", "name" );
			if( !from.containsKey( name ) )
			{
				final List<String> parts = new ArrayList<String>();
				for( Element column : columns.values() ) parts.add( column( column ) );
				final List<String> primary = new ArrayList<String>( named( PortalStore.children( table, "primary-key" ).get( 0 ), "column", "name" ).keySet() );
				if( !primary.isEmpty() ) parts.add( "PRIMARY KEY (" + String.join( ", ", primary ) + ")" );
				script.append( "CREATE TABLE " ).append( name ).append( " (\n  " ).append( String.join( ",\n  ", parts ) ).append( "\n);\n" );
			}
			else
			{
				for( Element column : columns.values() )
					if( !old.containsKey( column.getAttribute( "name" ) ) ) script.append( "ALTER TABLE " ).append( name ).append( " ADD COLUMN " ).append( column( column ) ).append( ";\n" );
				for( String column : old.keySet() )
					if( !columns.containsKey( column ) ) script.append( "ALTER TABLE " ).append( name ).append( " DROP COLUMN " ).append( column ).append( ";\n" );
			}
			final Map<String, Element> oldKeys = named( from.get( name ), "foreign-key", "column" );
			for( Element key : named( table, "foreign-key", "column" ).values() )
				if( !oldKeys.containsKey( key.getAttribute( "column" ) ) )
					keys.add( "ALTER TABLE " + name + " ADD FOREIGN KEY (" + key.getAttribute( "column" ) + ") REFERENCES " + key.getAttribute( "table" )
						+ ( "true".equals( key.getAttribute( "cascade" ) ) ? " ON DELETE CASCADE" : "" ) + ";\n" );
		}
		for( String name : from.keySet() )
			if( !to.containsKey( name ) ) script.append( "DROP TABLE " ).append( name ).append( " CASCADE;\n" );
		for( String key : keys ) script.append( key );
		return script.toString();
	}
}
