/*
 * Stand-in for the portal server (not part of the designer): the data the stand-in holds, read
 * from its XML data file (or the seed when there is none yet) and written back after each change.
 */
package portal.standin;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import palio.services.designer.PalioMetaData;
import palio.services.portal.importing.MergeOption;
import palio.services.portal.importing.PortalImportOptions;
import pl.com.obtalor.jpalio.portal.schema.DatabaseSchemaFile;
import solvitix.types.versioner.VersionerMetaData;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.MemoryContext;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.meta.ContextMetaData;
import torn.omea.framework.meta.StandardContextMetaData;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.IsolatedContext;

final class PortalStore
{
	static final String DESIGNER = "palio.designer-sql", VERSIONER = "palio.versioner-sql", VERSIONER_SOURCE = "palio.versioner-source-sql";

	final File dataDir, dataFile;
	String instance, adminLogin, adminPassword;
	/** Other names of the instance (a web-service client names its own). */
	final List<String> aliases = new ArrayList<String>();
	Long defaultPage;
	final Map<String, String> versions = new LinkedHashMap<String, String>();
	final Map<String, String> passwords = new HashMap<String, String>();
	final Map<String, String[]> connectors = new LinkedHashMap<String, String[]>();
	final Map<String, String> modules = new LinkedHashMap<String, String>();
	final Map<String, String> languages = new LinkedHashMap<String, String>();
	final Map<String, Map<String, Map<String, String>>> translations = new TreeMap<String, Map<String, Map<String, String>>>();
	final List<DatabaseSchemaFile> schemas = new ArrayList<DatabaseSchemaFile>();
	final List<Element> archive = new ArrayList<Element>();
	final Map<String, MemoryContext> contexts = new LinkedHashMap<String, MemoryContext>();

	PortalStore( File dataDir ) throws Exception
	{
		this.dataDir = dataDir;
		this.dataFile = new File( dataDir, "portal.xml" );
		contexts.put( DESIGNER, new PortalContext( PalioMetaData.getInstance() ) );
		contexts.put( VERSIONER, new PortalContext( VersionerMetaData.getInstance() ) );
		contexts.put( VERSIONER_SOURCE, new PortalContext( VersionerMetaData.getInstance() ) );
		final String seed = System.getProperty( "portal.seed" );
		try( InputStream in = dataFile.isFile() ? Files.newInputStream( dataFile.toPath() )
			: seed != null ? Files.newInputStream( new File( seed ).toPath() ) : PortalStore.class.getResourceAsStream( "seed.xml" ) )
		{
			read( DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( in ).getDocumentElement() );
		}
	}

	private void read( Element root ) throws Exception
	{
		instance = root.getAttribute( "instance" );
		for( Element e : children( root, null ) )
		{
			final String tag = e.getTagName();
			if( tag.equals( "version" ) ) versions.put( e.getAttribute( "name" ), e.getAttribute( "value" ) );
			else if( tag.equals( "alias" ) ) aliases.add( e.getAttribute( "instance" ) );
			else if( tag.equals( "admin" ) ) { adminLogin = e.getAttribute( "login" ); adminPassword = e.getAttribute( "password" ); }
			else if( tag.equals( "password" ) ) passwords.put( e.getAttribute( "login" ), e.getTextContent() );
			else if( tag.equals( "default-page" ) ) defaultPage = Long.valueOf( e.getTextContent() );
			else if( tag.equals( "connector" ) ) connectors.put( e.getAttribute( "name" ), new String[] { e.getAttribute( "class" ), e.getTextContent() } );
			else if( tag.equals( "module" ) ) modules.put( e.getAttribute( "name" ), e.getAttribute( "class" ) );
			else if( tag.equals( "language" ) ) languages.put( e.getAttribute( "code" ), e.getAttribute( "name" ) );
			else if( tag.equals( "translation" ) ) translation( e.getAttribute( "category" ), e.getAttribute( "key" ) ).put( e.getAttribute( "lang" ), e.getTextContent() );
			else if( tag.equals( "schema" ) )
				schemas.add( new DatabaseSchemaFile( Long.valueOf( e.getAttribute( "id" ) ), e.getAttribute( "code" ), e.getAttribute( "version" ), e.getTextContent(),
					( Date )value( Date.class, e.getAttribute( "created" ) ) ) );
			else if( tag.equals( "archive" ) ) archive.add( e );
			else if( tag.equals( "context" ) )
			{
				final MemoryContext context = contexts.get( e.getAttribute( "service" ) );
				importObjects( context.createTransaction(), context.getMetaData(), e, null );
			}
		}
	}

	Map<String, String> translation( String category, String key )
	{
		Map<String, Map<String, String>> keys = translations.get( category );
		if( keys == null ) translations.put( category, keys = new TreeMap<String, Map<String, String>>() );
		Map<String, String> values = keys.get( key );
		if( values == null ) keys.put( key, values = new TreeMap<String, String>() );
		return values;
	}

	/** Writes everything to the data file; a new file replaces the old one only when whole. */
	synchronized void save() throws Exception
	{
		final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		final Element root = add( doc, "portal" );
		root.setAttribute( "instance", instance );
		for( Map.Entry<String, String> v : versions.entrySet() ) add( root, "version", "name", v.getKey(), "value", v.getValue() );
		for( String alias : aliases ) add( root, "alias", "instance", alias );
		add( root, "admin", "login", adminLogin, "password", adminPassword );
		for( Map.Entry<String, String> p : passwords.entrySet() ) add( root, "password", "login", p.getKey() ).setTextContent( p.getValue() );
		if( defaultPage != null ) add( root, "default-page" ).setTextContent( defaultPage.toString() );
		for( Map.Entry<String, String[]> c : connectors.entrySet() ) add( root, "connector", "name", c.getKey(), "class", c.getValue()[0] ).setTextContent( c.getValue()[1] );
		for( Map.Entry<String, String> m : modules.entrySet() ) add( root, "module", "name", m.getKey(), "class", m.getValue() );
		for( Map.Entry<String, String> l : languages.entrySet() ) add( root, "language", "code", l.getKey(), "name", l.getValue() );
		for( Map.Entry<String, Map<String, Map<String, String>>> c : translations.entrySet() )
			for( Map.Entry<String, Map<String, String>> k : c.getValue().entrySet() )
				for( Map.Entry<String, String> l : k.getValue().entrySet() )
					add( root, "translation", "category", c.getKey(), "key", k.getKey(), "lang", l.getKey() ).setTextContent( l.getValue() );
		for( DatabaseSchemaFile s : schemas )
			add( root, "schema", "id", s.getId().toString(), "code", s.getCode(), "version", s.getVersion(), "created", text( s.getCreateTime() ) ).setTextContent( s.getContent() );
		for( Element a : archive ) root.appendChild( doc.importNode( a, true ) );
		for( Map.Entry<String, MemoryContext> c : contexts.entrySet() ) exportObjects( c.getValue(), add( root, "context", "service", c.getKey() ) );
		dataDir.mkdirs();
		final File temporary = new File( dataDir, "portal.xml.new" );
		try( OutputStream out = Files.newOutputStream( temporary.toPath() ) )
		{
			write( doc, out );
		}
		Files.move( temporary.toPath(), dataFile.toPath(), StandardCopyOption.REPLACE_EXISTING );
	}

	static void write( Document doc, OutputStream out ) throws Exception
	{
		final Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty( OutputKeys.INDENT, "yes" );
		transformer.transform( new DOMSource( doc ), new StreamResult( out ) );
	}

	static Element add( Node parent, String tag, String... attributes )
	{
		final Document doc = parent instanceof Document ? ( Document )parent : parent.getOwnerDocument();
		final Element e = doc.createElement( tag );
		for( int i = 0; i < attributes.length; i += 2 ) e.setAttribute( attributes[i], attributes[i + 1] );
		parent.appendChild( e );
		return e;
	}

	static List<Element> children( Element parent, String tag )
	{
		final List<Element> found = new ArrayList<Element>();
		final NodeList nodes = parent.getChildNodes();
		for( int i = 0; i < nodes.getLength(); i++ )
			if( nodes.item( i ) instanceof Element && ( tag == null || tag.equals( ( ( Element )nodes.item( i ) ).getTagName() ) ) ) found.add( ( Element )nodes.item( i ) );
		return found;
	}

	static List<OmeaObject> all( MemoryContext context, OmeaPool pool ) throws OmeaException
	{
		final List<OmeaObject> found = new ArrayList<OmeaObject>();
		for( QueryResult r = context.select( Queries.all( pool ), 0 ); r.hasNext(); ) found.add( r.next() );
		return found;
	}

	/** The objects of the pool whose attribute has the value. */
	static List<OmeaObject> find( MemoryContext context, OmeaPool pool, String attribute, Object value ) throws OmeaException
	{
		final List<OmeaObject> found = new ArrayList<OmeaObject>();
		for( QueryResult r = context.select( Queries.isEqual( OmeaFunctions.attribute( pool, attribute ), OmeaFunctions.fixed( value ) ), 0 ); r.hasNext(); ) found.add( r.next() );
		return found;
	}

	MemoryContext designer()
	{
		return contexts.get( DESIGNER );
	}

	// objects as XML ---------------------------------------------------------------------------

	static void exportObjects( MemoryContext context, Element target ) throws OmeaException
	{
		for( Object poolId : ( ( StandardContextMetaData )context.getMetaData() ).getPoolIds() )
			for( OmeaObject object : all( context, context.getMetaData().getPool( ( String )poolId ) ) ) exportObject( object, target );
	}

	static Element exportObject( OmeaObject object, Element target )
	{
		final OmeaPool pool = object.getPool();
		final Element e = add( target, "object", "pool", pool.getId() );
		if( pool instanceof PairPool )
		{
			e.setAttribute( "left", key( ( ( PairPool.Id )object.getId() ).getLeft() ) );
			e.setAttribute( "right", key( ( ( PairPool.Id )object.getId() ).getRight() ) );
		}
		else e.setAttribute( "key", key( object.getId() ) );
		for( String slot : pool.getSlotCollection() )
		{
			if( pool instanceof PairPool && ( slot.equals( ( ( PairPool )pool ).getLeftSlot() ) || slot.equals( ( ( PairPool )pool ).getRightSlot() ) ) ) continue;
			final Object value = pool.isReference( slot ) ? object.getReference( slot ) : object.getAttribute( slot );
			if( value != null ) add( e, slot ).setTextContent( value instanceof OmeaObjectId ? key( ( OmeaObjectId )value ) : text( value ) );
		}
		return e;
	}

	static String key( OmeaObjectId id )
	{
		return String.valueOf( ( ( SimplePool.Id )id ).getKey() );
	}

	static OmeaObjectId id( OmeaPool pool, String key )
	{
		final SimplePool simple = ( SimplePool )pool;
		return simple.getObjectId( value( simple.getKeyClass(), key ) );
	}

	static OmeaObjectId id( ContextMetaData metadata, Element e )
	{
		final OmeaPool pool = metadata.getPool( e.getAttribute( "pool" ) );
		if( pool instanceof PairPool )
		{
			final PairPool pair = ( PairPool )pool;
			return pair.getObjectId( id( pair.getLeftPool(), e.getAttribute( "left" ) ), id( pair.getRightPool(), e.getAttribute( "right" ) ) );
		}
		return id( pool, e.getAttribute( "key" ) );
	}

	static String text( Object value )
	{
		if( value instanceof Date ) return new Timestamp( ( ( Date )value ).getTime() ).toString();
		if( value instanceof byte[] ) return Base64.getEncoder().encodeToString( ( byte[] )value );
		return value.toString();
	}

	static Object value( Class<?> type, String text )
	{
		if( type == Long.class ) return Long.valueOf( text.trim() );
		if( type == Integer.class ) return Integer.valueOf( text.trim() );
		if( type == Boolean.class ) return Boolean.valueOf( text.trim() );
		if( type == BigInteger.class ) return new BigInteger( text.trim() );
		if( type == Date.class ) return new Date( Timestamp.valueOf( text.trim() ).getTime() );
		if( type == byte[].class ) return Base64.getDecoder().decode( text.trim() );
		return text;
	}

	/** The object the element describes (it replaces an existing one when stored). */
	static OmeaObject build( ContextMetaData metadata, Element e ) throws OmeaException
	{
		final OmeaObjectId id = id( metadata, e );
		final OmeaObject object = id.getPool().getFactory().createObject( id, false );
		object.makePermanent();
		for( Element slot : children( e, null ) )
		{
			final String name = slot.getTagName();
			if( id.getPool().isReference( name ) ) object.setReference( name, id( id.getPool().getReferencedPool( name ), slot.getTextContent() ) );
			else object.setAttribute( name, value( id.getPool().getAttributeClass( name ), slot.getTextContent() ) );
		}
		return object;
	}

	/**
	 * Stores the objects of the element (in the data file's form) in the transaction and commits
	 * it, deleting those marked deleted; with options (a version file), each pool is merged as its
	 * option says.
	 */
	static void importObjects( IsolatedContext transaction, ContextMetaData metadata, Element source, PortalImportOptions options ) throws OmeaException
	{
		final Map<OmeaObjectId, OmeaObject> imported = new LinkedHashMap<OmeaObjectId, OmeaObject>();
		try
		{
			for( Element e : children( source, "object" ) )
			{
				final OmeaObject object = build( metadata, e );
				if( e.hasAttribute( "deleted" ) ) object.makeTransitory();
				imported.put( object.getId(), object );
			}
		}
		catch( OmeaException | RuntimeException e )
		{
			transaction.rollbackAndClose();
			throw e;
		}
		store( transaction, metadata, imported, new HashMap<OmeaObjectId, OmeaObject>(), options );
	}

	/**
	 * Imports a portal file: its database.xml (as the designer's CreatePortalFileProcess and the
	 * portal's patch export write it, naming objects by key or, with codes, by code) and the tag
	 * and media files it names.
	 */
	static void importPortalFile( IsolatedContext transaction, Element database, Map<String, byte[]> files, PortalImportOptions options ) throws OmeaException
	{
		final Map<OmeaObjectId, OmeaObject> imported = new LinkedHashMap<OmeaObjectId, OmeaObject>(), rows = new HashMap<OmeaObjectId, OmeaObject>();
		try
		{
			final PortalFileNames names = new PortalFileNames( transaction, "true".equals( database.getAttribute( "codes" ) ) );
			final List<Element> pools = children( database, "pool" );
			for( Element pool : pools )
				for( Element e : children( pool, "object" ) ) names.declare( PalioMetaData.getInstance().getPool( pool.getAttribute( "name" ) ), e );
			for( Element poolElement : pools )
			{
				final OmeaPool pool = PalioMetaData.getInstance().getPool( poolElement.getAttribute( "name" ) );
				for( Element e : children( poolElement, "object" ) )
				{
					final OmeaObjectId id;
					if( pool instanceof PairPool )
					{
						final PairPool pair = ( PairPool )pool;
						id = pair.getObjectId( names.id( pair.getLeftPool(), e.getAttribute( "left" ) ), names.id( pair.getRightPool(), e.getAttribute( "right" ) ) );
					}
					else id = names.id( pool, PortalFileNames.name( e ) );
					final OmeaObject object = pool.getFactory().createObject( id, false );
					object.makePermanent();
					for( Element slot : children( e, null ) )
					{
						final String name = slot.getTagName(), text = slot.getTextContent();
						if( slot.hasAttribute( "file" ) )
						{
							// The object's tag or media content: a row of the object's key in the slot's pool.
							final SimplePool rowPool = ( SimplePool )pool.getReferencedPool( name );
							final OmeaObject row = rowPool.getFactory().createObject( rowPool.getObjectId( ( ( SimplePool.Id )id ).getKey() ), false );
							row.makePermanent();
							row.setReference( "master", id );
							final byte[] content = files.get( slot.getAttribute( "file" ) );
							if( content == null ) throw new OmeaException( "The portal file lacks " + slot.getAttribute( "file" ) );
							row.setAttribute( "content", rowPool.getAttributeClass( "content" ) == String.class ? new String( content, StandardCharsets.UTF_8 ) : content );
							object.setReference( name, row.getId() );
							rows.put( id, row );
						}
						else if( pool.isReference( name ) ) object.setReference( name, text.isEmpty() ? null : names.id( pool.getReferencedPool( name ), text ) );
						else object.setAttribute( name, text.isEmpty() ? null : portalValue( pool.getAttributeClass( name ), text ) );
					}
					if( pool.equals( PalioMetaData.tasks() ) && options.isActivateTasks() != null ) object.setAttribute( "active", options.isActivateTasks() );
					imported.put( id, object );
				}
			}
		}
		catch( OmeaException | RuntimeException e )
		{
			transaction.rollbackAndClose();
			throw e;
		}
		store( transaction, PalioMetaData.getInstance(), imported, rows, options );
	}

	/** A value as a portal file writes it: flags as yes or no, dates as milliseconds. */
	private static Object portalValue( Class<?> type, String text )
	{
		if( type == Boolean.class ) return Boolean.valueOf( text.equals( "yes" ) || text.equals( "true" ) );
		if( type == Date.class ) return new Date( Long.parseLong( text ) );
		return value( type, text );
	}

	/**
	 * The ids of a portal file's objects: by key, or with codes by code (types by full dotted code,
	 * mime types by value), the portal's object of that name or else a new one.
	 */
	private static final class PortalFileNames
	{
		private final IsolatedContext transaction;
		private final boolean codes;
		private final Map<OmeaPool, Map<String, OmeaObjectId>> known = new HashMap<OmeaPool, Map<String, OmeaObjectId>>();

		PortalFileNames( IsolatedContext transaction, boolean codes )
		{
			this.transaction = transaction;
			this.codes = codes;
		}

		static String name( Element e )
		{
			return e.hasAttribute( "key" ) ? e.getAttribute( "key" ) : e.hasAttribute( "code" ) ? e.getAttribute( "code" ) : e.getAttribute( "value" );
		}

		void declare( OmeaPool pool, Element e ) throws OmeaException
		{
			if( !e.hasAttribute( "code" ) && !e.hasAttribute( "value" ) ) return;
			if( !names( pool ).containsKey( name( e ) ) ) names( pool ).put( name( e ), transaction.buildTransitoryObject( Queries.all( pool ) ).getId() );
		}

		OmeaObjectId id( OmeaPool pool, String name ) throws OmeaException
		{
			if( !codes || !( pool.isAttribute( "code" ) || pool.equals( PalioMetaData.mimeTypes() ) ) ) return PortalStore.id( pool, name );
			final OmeaObjectId id = names( pool ).get( name );
			if( id == null ) throw new OmeaException( "Neither the portal nor the file has " + pool.getId() + " " + name );
			return id;
		}

		private Map<String, OmeaObjectId> names( OmeaPool pool ) throws OmeaException
		{
			Map<String, OmeaObjectId> names = known.get( pool );
			if( names != null ) return names;
			known.put( pool, names = new HashMap<String, OmeaObjectId>() );
			for( QueryResult r = transaction.select( Queries.all( pool ) ); r.hasNext(); )
			{
				final OmeaObject object = r.next();
				names.put( fullName( object ), object.getId() );
			}
			return names;
		}

		private String fullName( OmeaObject object ) throws OmeaException
		{
			if( object.getPool().equals( PalioMetaData.mimeTypes() ) ) return ( String )object.getAttribute( "value" );
			final OmeaObjectId parent = object.getPool().equals( PalioMetaData.types() ) ? object.getReference( "parent" ) : null;
			return ( parent != null ? fullName( transaction.get( parent ) ) + '.' : "" ) + object.getAttribute( "code" );
		}
	}

	/**
	 * Stores the imported objects, with the rows that hang on them (tags, media contents), in the
	 * transaction and commits it. With options, each pool is merged as its option says; without,
	 * all are written.
	 */
	private static void store( IsolatedContext transaction, ContextMetaData metadata, Map<OmeaObjectId, OmeaObject> imported, Map<OmeaObjectId, OmeaObject> rows, PortalImportOptions options ) throws OmeaException
	{
		try
		{
			final Collection<Object> changes = new ArrayList<Object>();
			if( options != null )
				for( Object poolId : ( ( StandardContextMetaData )metadata ).getPoolIds() )
				{
					final OmeaPool pool = metadata.getPool( ( String )poolId );
					final MergeOption option = options.getOptionsFor( pool );
					for( QueryResult r = transaction.select( Queries.all( pool ) ); r.hasNext(); )
					{
						final OmeaObject old = r.next();
						// An object the file holds again is replaced, not deleted: deleting it would take its tag too.
						if( option == MergeOption.DROP || option == MergeOption.DROP_INSERT && !imported.containsKey( old.getId() ) ) changes.add( deleted( old ) );
						else if( imported.containsKey( old.getId() ) && ( option == MergeOption.NOTHING || option == MergeOption.INSERT
							|| option == MergeOption.UPDATE_OLD_INSERT && !older( old, imported.get( old.getId() ) ) ) ) imported.remove( old.getId() );
					}
					if( option == MergeOption.NOTHING || option == MergeOption.DROP ) imported.keySet().removeIf( id -> id.getPool().equals( pool ) );
				}
			for( OmeaObject object : imported.values() )
			{
				changes.add( object );
				if( rows.containsKey( object.getId() ) ) changes.add( rows.get( object.getId() ) );
			}
			transaction.updateObjects( ( Collection )changes );
			transaction.commitAndClose().confirmNoticeDelivered();
		}
		catch( OmeaException | RuntimeException e )
		{
			transaction.rollbackAndClose();
			throw e;
		}
	}

	private static boolean older( OmeaObject old, OmeaObject imported )
	{
		if( !old.getPool().isAttribute( "lastUpdated" ) ) return true;
		final Date then = ( Date )old.getAttribute( "lastUpdated" ), now = ( Date )imported.getAttribute( "lastUpdated" );
		return then == null || now != null && then.before( now );
	}

	static OmeaObject deleted( OmeaObject object ) throws OmeaException
	{
		final OmeaObject copy = object.getEditableCopy( null );
		copy.makeTransitory();
		return copy;
	}
}
