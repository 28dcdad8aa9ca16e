/*
 * Stand-in for the portal server (not part of the designer): a plain server on this machine that
 * the designer logs on to. It speaks the designer's object protocol over a loopback socket, checks
 * logons against its own users and serves the services the designer calls on its own data.
 *
 *   java -jar portal-stand-in.jar [portal.port=5465] [portal.data=portal-data] [portal.seed=file] [portal.http=8080]
 */
package portal.standin;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import palio.services.designer.PalioMetaData;
import palio.services.users.AdminUser;
import palio.services.users.DesignerUser;
import palio.services.users.PalioUser;
import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.MemoryContext;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.net.OmeaServiceProvider;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.IsolatedContext;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.net.BroadcastHandler;
import torn.omea.net.Call;
import torn.omea.net.DefaultServer;
import torn.omea.net.GenericServer;
import torn.omea.net.ServerUtils;
import torn.omea.net.ServiceAgent;
import torn.omea.net.User;

public class PortalStandIn implements GenericServer.Delegate
{
	static final Logger LOG = Logger.getLogger( "portal.standin" );

	final PortalStore store;
	final DefaultServer server;
	/** The patch each designer works in, by login. */
	final Map<String, Long> currentPatches = new HashMap<String, Long>();
	final PortalServices services;
	final SqlServices sql;

	public PortalStandIn( int port, File dataDir ) throws Exception
	{
		store = new PortalStore( dataDir );
		server = new DefaultServer( port, this );
		server.enableStandardUtilities();
		for( final Map.Entry<String, MemoryContext> context : store.contexts.entrySet() )
		{
			server.setServiceProvider( context.getKey(), new OmeaServiceProvider( server, context.getKey(), context.getValue() ) );
			context.getValue().addContextListener( new ContextListener() {
				public void transactionCommited( TransactionNotice notice )
				{
					if( context.getKey().equals( PortalStore.DESIGNER ) ) recordChanges( notice );
					save();
				}

				public void contextOpened() { }

				public void contextClosed() { }
			} );
		}
		services = new PortalServices( this );
		sql = new SqlServices( this );
		new FileServices( this );
	}

	public static void main( String[] args ) throws Exception
	{
		for( String arg : args )
			if( arg.indexOf( '=' ) > 0 ) System.setProperty( arg.substring( 0, arg.indexOf( '=' ) ), arg.substring( arg.indexOf( '=' ) + 1 ) );
		final PortalStandIn portal = new PortalStandIn( Integer.getInteger( "portal.port", 5465 ), new File( System.getProperty( "portal.data", "portal-data" ) ) );
		System.out.println( "Portal stand-in: instance " + portal.store.instance + " on 127.0.0.1:" + portal.getPort() + ", data in " + portal.store.dataFile.getAbsolutePath() );
		if( Integer.getInteger( "portal.http" ) != null ) System.out.println( "Portal web services: " + new WebServices( portal, Integer.getInteger( "portal.http" ) ) );
		Thread.currentThread().join();
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	public void shutdown()
	{
		server.shutdown();
		sql.shutdown();
	}

	void save()
	{
		try
		{
			store.save();
		}
		catch( Exception e )
		{
			LOG.log( Level.SEVERE, "Cannot write " + store.dataFile, e );
		}
	}

	// logon -----------------------------------------------------------------------------------

	public User performAuthorization( Call call ) throws OmeaException
	{
		final Object[] logon = ( Object[] )call.listenTo();
		final String instance = ( String )logon[0], login = ( String )logon[1], password = ( String )logon[2];
		if( !store.instance.equals( instance ) && !store.aliases.contains( instance ) ) throw new OmeaException( "Unknown instance: " + instance );
		if( login != null && login.equals( store.adminLogin ) && store.adminPassword.equals( password ) ) return new AdminUser( login, instance );
		final OmeaObject user = designerUser( login );
		if( user == null || Boolean.TRUE.equals( user.getAttribute( "locked" ) ) || password == null || !password.equals( store.passwords.get( login ) ) )
			throw new OmeaException( "Wrong login or password: " + login + "@" + instance );
		final List<String> roles = new ArrayList<String>();
		for( OmeaObject role : PortalStore.all( store.designer(), PalioMetaData.designerRoles() ) )
			if( user.getId().equals( role.getReference( "user" ) ) ) roles.add( ( String )role.getAttribute( "systemId" ) );
		return new DesignerUser( ( Long )key( user.getId() ), login, instance, user.getAttribute( "firstName" ) + " " + user.getAttribute( "lastName" ),
			roles.toArray( new String[roles.size()] ) );
	}

	OmeaObject designerUser( String login ) throws OmeaException
	{
		final List<OmeaObject> users = PortalStore.find( store.designer(), PalioMetaData.designerUsers(), "login", login );
		return users.isEmpty() ? null : users.get( 0 );
	}

	static Object key( OmeaObjectId id )
	{
		return ( ( SimplePool.Id )id ).getKey();
	}

	// what a commit leaves behind: history rows, the archive, the edition state ---------------

	private void recordChanges( TransactionNotice notice )
	{
		final User user = ServerUtils.getUser();
		if( !( user instanceof DesignerUser ) ) return;
		final DesignerUser designer = ( DesignerUser )user;
		final Date now = new Date();
		try
		{
			final IsolatedContext transaction = store.designer().createTransaction();
			final List<Object> rows = new ArrayList<Object>();
			// An object's code (a media's content) is a row of its own: saving it changes the object too, whose history the designer reads.
			final Set<OmeaObjectId> changed = new LinkedHashSet<OmeaObjectId>( notice.getChangedObjects() );
			for( OmeaObjectId id : notice.getChangedObjects() )
				if( id.getPool().isReference( "master" ) ) changed.add( store.designer().get( id ).getReference( "master" ) );
			changed.removeAll( notice.getCreatedObjects() );
			record( notice.getCreatedObjects(), "INSERT", designer, now, transaction, rows );
			record( changed, "UPDATE", designer, now, transaction, rows );
			record( notice.getDeletedObjects(), "DELETE", designer, now, transaction, rows );
			if( rows.isEmpty() )
			{
				transaction.rollbackAndClose();
				return;
			}
			transaction.updateObjects( ( Collection )rows );
			transaction.commitAndClose().confirmNoticeDelivered();
			services.saved( notice.getCreatedObjects(), changed, designer.getLogin(), now );
		}
		catch( OmeaException e )
		{
			LOG.log( Level.SEVERE, "Cannot record the changes of " + designer, e );
		}
	}

	private void record( Set<OmeaObjectId> ids, String operation, DesignerUser user, Date now, IsolatedContext transaction, List<Object> rows ) throws OmeaException
	{
		for( OmeaObjectId id : ids )
		{
			if( id.getPool().getId().startsWith( "designer-" ) || id.getPool().equals( PalioMetaData.patches() ) || !( id instanceof SimplePool.Id ) ) continue;
			final OmeaObject row = transaction.buildTransitoryObject( Queries.all( PalioMetaData.designerHistory() ) );
			row.makePermanent();
			row.setAttribute( "objectPool", id.getPool().getId() );
			row.setAttribute( "objectID", PortalStore.key( id ) );
			row.setAttribute( "operationType", operation );
			row.setAttribute( "operationDate", now );
			row.setReference( "user", PalioMetaData.designerUsers().getObjectId( user.getId() ) );
			final Long patch = currentPatches.get( user.getLogin() );
			if( patch != null ) row.setReference( "patch", PalioMetaData.patches().getObjectId( patch ) );
			rows.add( row );
			// A deleted object's entry holds its last state.
			final OmeaObject state = operation.equals( "DELETE" ) ? ( ( PortalContext )store.designer() ).deleted.remove( id ) : store.designer().get( id, false );
			final Element entry = PortalStore.add( archiveRoot(), "archive", "pool", id.getPool().getId(), "key", PortalStore.key( id ), "date", PortalStore.text( now ),
				"user", user.getLogin(), "operation", operation );
			if( state != null ) PortalStore.exportObject( state, entry );
			synchronized( store ) { store.archive.add( entry ); }
		}
	}

	private final Document archiveDocument = newDocument();

	private Element archiveRoot()
	{
		return archiveDocument.getDocumentElement();
	}

	private static Document newDocument()
	{
		try
		{
			final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild( doc.createElement( "archive" ) );
			return doc;
		}
		catch( Exception e )
		{
			throw new IllegalStateException( e );
		}
	}

	// services --------------------------------------------------------------------------------

	/** Answers one request of a service; NO_REPLY for a message, that gets no answer. */
	interface Answer
	{
		Object answer( Object request, PalioUser user, Call call ) throws Exception;
	}

	static final Object NO_REPLY = new Object();

	/** A service whose errors are answered as values, as the designer's callers expect. */
	void serve( final String service, final Answer answer )
	{
		server.setServiceProvider( service, new ServiceAgent() {
			public void handleCall( Object request, Call call ) throws OmeaException
			{
				Object reply;
				try
				{
					reply = answer.answer( request, ( PalioUser )call.getAuthorizedUser(), call );
				}
				catch( OmeaException e )
				{
					reply = e;
				}
				catch( Exception e )
				{
					LOG.log( Level.FINE, service, e );
					reply = new OmeaException( e.getClass().getSimpleName() + ": " + e.getMessage() );
				}
				if( reply != NO_REPLY ) call.say( reply );
			}

			public void addNotificationListener( User user ) { }

			public void removeNotificationListener( User user ) { }
		} );
	}

	/**
	 * Sends a notification to the user's sessions that listen; a session of the user that is gone
	 * is dropped without keeping the message from the others.
	 */
	void notify( final String service, final User user, final Object message )
	{
		server.dispatchMessage( service, message, new BroadcastHandler() {
			public boolean sendToAnonymous( Object message ) { return false; }

			public boolean sendToUser( User listener, Object message ) { return listener.equals( user ); }
		} );
	}

	static DesignerUser designer( PalioUser user ) throws OmeaException
	{
		if( !( user instanceof DesignerUser ) ) throw new OmeaException( "Only a designer user may do this" );
		return ( DesignerUser )user;
	}
}
