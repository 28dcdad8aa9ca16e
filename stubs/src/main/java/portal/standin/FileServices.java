/*
 * Stand-in for the portal server (not part of the designer): files of objects. A version file is
 * a zip holding portal.xml, the objects in the data file's form. When a version is made, the
 * portal's objects are kept as its state; a full version file holds that state, an update file
 * what changed from its older version to its version (objects gone marked deleted). Version files
 * are downloaded and executed (imported) back; a patch is downloaded in that form too, as the
 * objects its history rows name. Portal files (database.xml and the files it names, as the
 * designer writes them) are uploaded and executed.
 */
package portal.standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import palio.services.designer.PalioMetaData;
import palio.services.portal.importing.PortalImportOptions;
import palio.services.users.PalioUser;
import solvitix.types.versioner.VersionerMetaData;
import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.MemoryContext;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.IsolatedContext;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.net.Call;
import torn.omea.net.CallParts;
import torn.omea.net.LargeTransferMonitor;
import torn.omea.net.UploadFileProtocole;

class FileServices
{
	private static final SimplePool FILES = ( SimplePool )VersionerMetaData.getInstance().getPool( "files" ), VERSIONS = ( SimplePool )VersionerMetaData.getInstance().getPool( "versions" );

	private final PortalStandIn portal;

	FileServices( final PortalStandIn portal ) throws Exception
	{
		this.portal = portal;
		portal.serve( "palio.versioner-files", this::versionerFiles );
		portal.serve( "palio.portal-files", this::portalFiles );
		final MemoryContext versioner = portal.store.contexts.get( PortalStore.VERSIONER );
		// A version made before its state was kept (as the seed's) holds the state the stand-in starts with.
		for( OmeaObject version : PortalStore.all( versioner, VERSIONS ) )
			if( !stateFile( PortalStandIn.key( version.getId() ) ).isFile() ) keepState( PortalStandIn.key( version.getId() ) );
		versioner.addContextListener( new ContextListener() {
			public void transactionCommited( TransactionNotice notice )
			{
				for( OmeaObjectId id : notice.getCreatedObjects() )
					if( id.getPool().equals( VERSIONS ) )
						try
						{
							keepState( PortalStandIn.key( id ) );
						}
						catch( Exception e )
						{
							PortalStandIn.LOG.log( Level.SEVERE, "Cannot keep the state of " + id, e );
						}
			}

			public void contextOpened() { }

			public void contextClosed() { }
		} );
	}

	private File stateFile( Object version )
	{
		return new File( portal.store.dataDir, "version-states/" + version + ".zip" );
	}

	/** Keeps the portal's objects as they are now as the version's state. */
	private void keepState( Object version ) throws Exception
	{
		final File state = stateFile( version );
		state.getParentFile().mkdirs();
		Files.write( state.toPath(), zip( portal.store.designer() ) );
	}

	/** The objects of the version's kept state, by pool and key. */
	private Map<String, Element> keptObjects( Object version ) throws Exception
	{
		final File state = stateFile( version );
		if( !state.isFile() ) throw new OmeaException( "The stand-in kept no state of version " + version );
		final Map<String, Element> objects = new LinkedHashMap<String, Element>();
		for( Element context : PortalStore.children( portalXml( Files.readAllBytes( state.toPath() ) ), "context" ) )
			for( Element object : PortalStore.children( context, "object" ) )
				objects.put( object.getAttribute( "pool" ) + ' ' + object.getAttribute( "key" ) + ' ' + object.getAttribute( "left" ) + ' ' + object.getAttribute( "right" ), object );
		return objects;
	}

	/** The version's objects as a version file's document; with an older version, only what changed since it. */
	private Document versionObjects( Object version, Object since ) throws Exception
	{
		final Map<String, Element> state = keptObjects( version ), before = since == null ? new HashMap<String, Element>() : keptObjects( since );
		final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		final Element context = PortalStore.add( PortalStore.add( doc, "portal" ), "context", "service", PortalStore.DESIGNER );
		for( Map.Entry<String, Element> object : state.entrySet() )
			if( !before.containsKey( object.getKey() ) || !object.getValue().isEqualNode( before.get( object.getKey() ) ) ) context.appendChild( doc.importNode( object.getValue(), true ) );
		for( Map.Entry<String, Element> object : before.entrySet() )
			if( !state.containsKey( object.getKey() ) ) ( ( Element )context.appendChild( doc.importNode( object.getValue(), false ) ) ).setAttribute( "deleted", "true" );
		return doc;
	}

	private File versionFile( boolean source, Object key )
	{
		return new File( portal.store.dataDir, ( source ? "source-versions/" : "versions/" ) + key + ".zip" );
	}

	private Object versionerFiles( final Object request, final PalioUser user, Call call ) throws Exception
	{
		final Object[] parts = ( Object[] )request;
		if( "DOWNLOAD".equals( parts[0] ) || "DOWNLOAD_SOURCE".equals( parts[0] ) )
			return send( Files.readAllBytes( versionFile( "DOWNLOAD_SOURCE".equals( parts[0] ), parts[1] ).toPath() ), call );
		new Thread( "palio.versioner-files" ) {
			public void run()
			{
				Object result;
				try
				{
					result = versionerFile( parts );
				}
				catch( Exception e )
				{
					result = e instanceof OmeaException ? e : new OmeaException( e.toString() );
				}
				if( result != null ) portal.notify( "palio.versioner-files", user, result );
			}
		}.start();
		return PortalStandIn.NO_REPLY;
	}

	/** Does the request; answers the notice of a file made (the designer reads any but a Throwable as one), or null. */
	private Object versionerFile( Object[] parts ) throws Exception
	{
		final String operation = ( ( String )parts[0] ).substring( "palio.versioner-files.".length() );
		final boolean source = operation.equals( "source-execute" );
		final MemoryContext versioner = portal.store.contexts.get( source ? PortalStore.VERSIONER_SOURCE : PortalStore.VERSIONER );
		if( operation.equals( "execute" ) || source )
		{
			final PortalImportOptions options = new PortalImportOptions();
			options.importCompatibleOptions( ( Object[] )parts[2] );
			execute( Files.readAllBytes( versionFile( source, parts[1] ).toPath() ), options );
			return null;
		}
		final IsolatedContext transaction = versioner.createTransaction();
		final OmeaObject file;
		if( operation.equals( "create" ) )
		{
			file = transaction.buildTransitoryObject( Queries.all( FILES ) );
			file.makePermanent();
			file.setReference( "version", VERSIONS.getObjectId( parts[1] ) );
			if( parts[2] != null ) file.setReference( "diff-version", VERSIONS.getObjectId( parts[2] ) );
			file.setAttribute( "create-date", new Date() );
			final File zip = versionFile( false, PortalStandIn.key( file.getId() ) );
			zip.getParentFile().mkdirs();
			Files.write( zip.toPath(), zip( versionObjects( parts[1], parts[2] ) ) );
		}
		else if( operation.equals( "drop" ) )
		{
			file = PortalStore.deleted( transaction.get( FILES.getObjectId( parts[1] ) ) );
			Files.deleteIfExists( versionFile( false, parts[1] ).toPath() );
		}
		else throw new OmeaException( "Unknown request: " + parts[0] );
		transaction.updateObjects( Collections.singleton( file ) );
		transaction.commitAndClose().confirmNoticeDelivered();
		return operation.equals( "create" ) ? PortalStandIn.key( file.getId() ) : null;
	}

	/** The objects of the context as a portal file. */
	static byte[] zip( MemoryContext context ) throws Exception
	{
		final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		PortalStore.exportObjects( context, PortalStore.add( PortalStore.add( doc, "portal" ), "context", "service", PortalStore.DESIGNER ) );
		return zip( doc );
	}

	static byte[] zip( Document doc ) throws Exception
	{
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try( ZipOutputStream out = new ZipOutputStream( bytes ) )
		{
			out.putNextEntry( new ZipEntry( "portal.xml" ) );
			PortalStore.write( doc, out );
		}
		return bytes.toByteArray();
	}

	/** The portal.xml of a version file. */
	static Element portalXml( byte[] versionFile ) throws Exception
	{
		try( ZipInputStream in = new ZipInputStream( new ByteArrayInputStream( versionFile ) ) )
		{
			for( ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry() )
				if( entry.getName().equals( "portal.xml" ) ) return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( in ).getDocumentElement();
		}
		throw new OmeaException( "Not a version file: no portal.xml in it" );
	}

	/** Imports the designer objects of a version file as the options say. */
	void execute( byte[] versionFile, PortalImportOptions options ) throws Exception
	{
		for( Element context : PortalStore.children( portalXml( versionFile ), "context" ) )
			if( context.getAttribute( "service" ).equals( PortalStore.DESIGNER ) )
				PortalStore.importObjects( portal.store.designer().createTransaction(), PalioMetaData.getInstance(), context, options );
	}

	/** Imports a portal file into the designer objects as the options say. */
	static void importPortalFile( MemoryContext designer, byte[] portalFile, PortalImportOptions options ) throws Exception
	{
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		try( ZipInputStream in = new ZipInputStream( new ByteArrayInputStream( portalFile ) ) )
		{
			for( ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry() ) files.put( entry.getName(), in.readAllBytes() );
		}
		if( !files.containsKey( "database.xml" ) ) throw new OmeaException( "Not a portal file: no database.xml in it" );
		final Element database = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( new ByteArrayInputStream( files.get( "database.xml" ) ) ).getDocumentElement();
		PortalStore.importPortalFile( designer.createTransaction(), database, files, options );
	}

	/** Sends the file to the designer: its size, then its bytes as UploadFileProtocole does. */
	static Object send( byte[] file, Call call ) throws Exception
	{
		call.say( Long.valueOf( file.length ) );
		UploadFileProtocole.sendFile( new ByteArrayInputStream( file ), call, new LargeTransferMonitor() {
			public boolean askForCancel() { return false; }

			public void transferProgress( long transferred ) { }

			public void sourceFailed( Throwable e ) { PortalStandIn.LOG.warning( "Download failed: " + e ); }

			public void targetFailed( Throwable e ) { PortalStandIn.LOG.warning( "Download failed: " + e ); }
		} );
		return PortalStandIn.NO_REPLY;
	}

	/** The objects that the patch's history rows name, as they are now, as a portal file. */
	static Object sendPatch( PortalStandIn portal, Long patch, Call call ) throws Exception
	{
		final MemoryContext designer = portal.store.designer();
		final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		final Element context = PortalStore.add( PortalStore.add( doc, "portal" ), "context", "service", PortalStore.DESIGNER );
		final java.util.Set<Object> done = new java.util.HashSet<Object>();
		for( OmeaObject row : PortalStore.all( designer, PalioMetaData.designerHistory() ) )
		{
			if( !PalioMetaData.patches().getObjectId( patch ).equals( row.getReference( "patch" ) ) ) continue;
			final torn.omea.framework.core.OmeaPool pool = PalioMetaData.getInstance().getPool( ( String )row.getAttribute( "objectPool" ) );
			if( !( pool instanceof SimplePool ) ) continue;
			final OmeaObject object = designer.get( PortalStore.id( pool, ( String )row.getAttribute( "objectID" ) ), false );
			if( object != null && done.add( object.getId() ) ) PortalStore.exportObject( object, context );
		}
		return send( zip( doc ), call );
	}

	/** Receives a portal file, then, when the designer confirms, executes it in the background. */
	private Object portalFiles( Object request, final PalioUser user, Call call ) throws Exception
	{
		final PortalImportOptions options = ( PortalImportOptions )request;
		call.say( CallParts.CONFIRMATION );
		final ByteArrayOutputStream received = new ByteArrayOutputStream();
		if( !UploadFileProtocole.receiveFile( received, call ) ) return PortalStandIn.NO_REPLY;
		final Object confirmed = call.listenTo();
		call.say( confirmed );
		if( !CallParts.CONFIRMATION.equals( confirmed ) ) return PortalStandIn.NO_REPLY;
		new Thread( "palio.portal-files" ) {
			public void run()
			{
				Object result = CallParts.CONFIRMATION;
				try
				{
					importPortalFile( portal.store.designer(), received.toByteArray(), options );
				}
				catch( Exception e )
				{
					result = e instanceof OmeaException ? e : new OmeaException( e.toString() );
				}
				portal.notify( "palio.portal-files", user, result );
			}
		}.start();
		return PortalStandIn.NO_REPLY;
	}
}
