/*
 * Stand-in for the portal server (not part of the designer): the services that answer the
 * designer's requests from the stand-in's data: the instance, users and passwords, patches, the
 * edition state, the archive of versions, translations, modules and classes, compiling, running
 * and the dependencies of objects.
 */
package portal.standin;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.codehaus.groovy.control.MultipleCompilationErrorsException;
import org.codehaus.groovy.control.messages.Message;
import org.w3c.dom.Element;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import palio.compiler.dependencies.GraphReference;
import palio.services.ServiceCenter;
import palio.services.designer.PalioMetaData;
import palio.services.users.AdminUser;
import palio.services.users.PalioUser;
import pl.com.obtalor.jpalio.grammar.PalioLexerForASTAdapter;
import pl.com.obtalor.jpalio.grammar.PalioParserForASTAdapter;
import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.palio.LocalPalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.palio.LocalPalioClassRegistry;
import pl.com.obtalor.jpalio.lang.classes.palio.RemotePalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.palio.RemotePalioClassInternalData;
import pl.com.obtalor.jpalio.lang.classes.palio.RemotePalioClassRegistry;
import pl.com.obtalor.jpalio.lang.modules.annotations.ParamLanguage;
import pl.com.obtalor.jpalio.lang.modules.annotations.ParamMeaning;
import pl.com.obtalor.jpalio.lang.modules.palio.SerializableModuleFunctionInfo;
import pl.com.obtalor.jpalio.lang.modules.palio.SerializablePalioModuleInfo;
import pl.com.obtalor.jpalio.portal.versionControl.ObjectEditionState;
import pl.com.obtalor.jpalio.portal.versionControl.VersionControlState;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.IsolatedContext;
import torn.omea.net.BroadcastHandler;
import torn.omea.net.CallParts;
import torn.omea.net.User;

class PortalServices
{
	private static final String[] TRACKED = { "types", "objects", "pages", "privs" };
	private static final Pattern OBJECT_CALL = Pattern.compile( "\\$\\*([A-Za-z_][\\w.]*)" );

	private final PortalStandIn portal;
	private final PortalStore store;
	/** Who edits and who last saved each object of the tracked pools, by pool and key. */
	private final Map<String, Map<Long, ObjectEditionState>> editions = new HashMap<String, Map<Long, ObjectEditionState>>();
	private final RemotePalioClassRegistry classes;

	PortalServices( PortalStandIn portal )
	{
		this.portal = portal;
		this.store = portal.store;
		for( String pool : TRACKED ) editions.put( pool, new HashMap<Long, ObjectEditionState>() );
		final LocalPalioClassRegistry local = new LocalPalioClassRegistry( PortalServices.class.getClassLoader(), null );
		classes = new RemotePalioClassRegistry() {
			protected RemotePalioClassInternalData readClassInternalData( String name ) throws ModelClassRegistryException
			{
				final LocalPalioClassInfo found = local.getClass( name, true );
				if( found == null ) throw new ModelClassRegistryException( "No class " + name );
				return new RemotePalioClassInternalData( this, found );
			}
		};
		portal.serve( "palio.instance", this::instance );
		portal.serve( "palio.admin-users", this::adminUsers );
		portal.serve( "palio.commons", this::commons );
		portal.serve( "palio.patches", this::patches );
		portal.serve( "palio.version-control", this::versionControl );
		portal.serve( "palio.versioning", this::versioning );
		portal.serve( "palio.lang", this::lang );
		portal.serve( "palio.modules", this::modules );
		portal.serve( "palio.classes", ( request, user, call ) -> classes.createInternalData( classes.getClass( ( String )request, false ) ) );
		portal.serve( "palio.compiler", this::compiler );
		portal.serve( "palio.executor", this::executor );
		portal.serve( "palio.analysis", this::analysis );
	}

	private static OmeaException unknown( Object request )
	{
		return new OmeaException( "Unknown request: " + ( request instanceof Object[] ? java.util.Arrays.toString( ( Object[] )request ) : request ) );
	}

	private Object instance( Object request, PalioUser user, Object call ) throws Exception
	{
		if( "VERSIONS".equals( request ) ) return new HashMap<String, String>( store.versions );
		if( "GET_DEFAULT_PAGE".equals( request ) ) return store.defaultPage;
		final Object[] parts = ( Object[] )request;
		if( !"SET_DEFAULT_PAGE".equals( parts[0] ) ) throw unknown( request );
		store.defaultPage = ( Long )parts[1];
		portal.save();
		return PortalStandIn.NO_REPLY;
	}

	private Object adminUsers( Object request, PalioUser user, Object call ) throws Exception
	{
		final Object[] parts = ( Object[] )request;
		if( !"palio.admin-users.create".equals( parts[0] ) ) throw unknown( request );
		if( !( user instanceof AdminUser ) ) throw new OmeaException( "Only the administrator creates designer users" );
		final String login = ( String )parts[1];
		if( login == null || login.isEmpty() || portal.designerUser( login ) != null || login.equals( store.adminLogin ) ) throw new OmeaException( "Login taken or empty: " + login );
		final IsolatedContext transaction = store.designer().createTransaction();
		final OmeaObject created = transaction.buildTransitoryObject( Queries.all( PalioMetaData.designerUsers() ) );
		created.makePermanent();
		created.setAttribute( "login", login );
		created.setAttribute( "firstName", parts[2] );
		created.setAttribute( "lastName", parts[3] );
		created.setAttribute( "description", parts[5] );
		created.setAttribute( "createDate", new Date() );
		store.passwords.put( login, ( String )parts[4] );
		transaction.updateObjects( Collections.singleton( created ) );
		transaction.commitAndClose().confirmNoticeDelivered();
		return PortalStandIn.key( created.getId() );
	}

	private Object commons( Object request, PalioUser user, Object call ) throws Exception
	{
		final Object[] parts = ( Object[] )request;
		if( !ServiceCenter.COMMONS_PASSWD.equals( parts[0] ) ) throw unknown( request );
		final String login = ( ( PalioUser )parts[1] ).getLogin();
		if( !login.equals( user.getLogin() ) && !( user instanceof AdminUser ) ) throw new OmeaException( "A user changes only his own password" );
		final boolean admin = login.equals( store.adminLogin );
		if( login.equals( user.getLogin() ) && !( admin ? store.adminPassword : store.passwords.get( login ) ).equals( parts[2] ) ) throw new OmeaException( "Wrong password of " + login );
		if( admin ) store.adminPassword = ( String )parts[3];
		else store.passwords.put( login, ( String )parts[3] );
		portal.save();
		return CallParts.CONFIRMATION;
	}

	// patches ---------------------------------------------------------------------------------

	private Object patches( Object request, PalioUser user, Object call ) throws Exception
	{
		final Object[] parts = ( Object[] )request;
		final String login = PortalStandIn.designer( user ).getLogin();
		if( "GET".equals( parts[0] ) ) return portal.currentPatches.get( login );
		if( "DOWNLOAD".equals( parts[0] ) ) return FileServices.sendPatch( portal, ( Long )parts[1], ( torn.omea.net.Call )call );
		if( "SET".equals( parts[0] ) )
		{
			if( parts[1] == null ) portal.currentPatches.remove( login );
			else if( store.designer().get( PalioMetaData.patches().getObjectId( parts[1] ), true ).getAttribute( "endDate" ) != null ) throw new OmeaException( "The patch is closed" );
			else portal.currentPatches.put( login, ( Long )parts[1] );
			return CallParts.CONFIRMATION;
		}
		final IsolatedContext transaction = store.designer().createTransaction();
		final OmeaObject patch;
		if( "OPEN".equals( parts[0] ) )
		{
			patch = transaction.buildTransitoryObject( Queries.all( PalioMetaData.patches() ) );
			patch.makePermanent();
			if( parts[1] != null ) patch.setReference( "parent", PalioMetaData.patches().getObjectId( parts[1] ) );
			patch.setAttribute( "name", parts[2] );
			patch.setAttribute( "description", parts[3] );
			patch.setAttribute( "startDate", new Date() );
		}
		else if( "CLOSE".equals( parts[0] ) || "REOPEN".equals( parts[0] ) )
		{
			patch = transaction.get( PalioMetaData.patches().getObjectId( parts[1] ) ).getEditableCopy( null );
			patch.setAttribute( "endDate", "CLOSE".equals( parts[0] ) ? new Date() : null );
			if( "CLOSE".equals( parts[0] ) ) portal.currentPatches.values().remove( parts[1] );
		}
		else throw unknown( request );
		transaction.updateObjects( Collections.singleton( patch ) );
		transaction.commitAndClose().confirmNoticeDelivered();
		if( "OPEN".equals( parts[0] ) ) portal.currentPatches.put( login, ( Long )PortalStandIn.key( patch.getId() ) );
		return CallParts.CONFIRMATION;
	}

	// edition state ---------------------------------------------------------------------------

	private Object versionControl( Object request, PalioUser user, Object call ) throws Exception
	{
		if( "GET".equals( request ) ) return editionState();
		final Set<?> ids = ( Set<?> )request;
		final Date now = new Date();
		synchronized( editions )
		{
			final Map<Long, ObjectEditionState> objects = editions.get( "objects" );
			for( Object id : ids ) edition( objects, ( Long )id ).addEditor( user.getLogin(), now );
			for( Map.Entry<Long, ObjectEditionState> entry : objects.entrySet() )
				if( !ids.contains( entry.getKey() ) ) entry.getValue().removeEditor( user.getLogin() );
		}
		broadcastEditionState();
		return CallParts.CONFIRMATION;
	}

	private static ObjectEditionState edition( Map<Long, ObjectEditionState> states, Long key )
	{
		ObjectEditionState state = states.get( key );
		if( state == null ) states.put( key, state = new ObjectEditionState() );
		return state;
	}

	private VersionControlState editionState()
	{
		synchronized( editions )
		{
			for( Map<Long, ObjectEditionState> states : editions.values() ) states.values().removeIf( state -> state.getLastSave() == null && state.getEditors().isEmpty() );
			final List<Map<Long, ObjectEditionState>> copies = new ArrayList<Map<Long, ObjectEditionState>>();
			for( String pool : TRACKED )
			{
				final Map<Long, ObjectEditionState> copy = new HashMap<Long, ObjectEditionState>();
				for( Map.Entry<Long, ObjectEditionState> entry : editions.get( pool ).entrySet() ) copy.put( entry.getKey(), entry.getValue().copy() );
				copies.add( copy );
			}
			return new VersionControlState( copies.get( 0 ), copies.get( 1 ), copies.get( 2 ), copies.get( 3 ) );
		}
	}

	private void broadcastEditionState()
	{
		portal.server.dispatchMessage( "palio.version-control", editionState(), new BroadcastHandler() {
			public boolean sendToAnonymous( Object message ) { return false; }

			public boolean sendToUser( User user, Object message ) { return true; }
		} );
	}

	/** A designer saved these objects: their edition state says who and when. */
	void saved( Set<OmeaObjectId> created, Set<OmeaObjectId> changed, String login, Date now )
	{
		final Set<OmeaObjectId> saved = new HashSet<OmeaObjectId>( created );
		saved.addAll( changed );
		synchronized( editions )
		{
			for( OmeaObjectId id : saved )
				if( editions.containsKey( id.getPool().getId() ) ) edition( editions.get( id.getPool().getId() ), ( Long )PortalStandIn.key( id ) ).save( login, now );
		}
		broadcastEditionState();
	}

	// archive of versions ---------------------------------------------------------------------

	private List<Element> entries( OmeaObjectId id )
	{
		final List<Element> found = new ArrayList<Element>();
		synchronized( store )
		{
			for( Element entry : store.archive )
				if( entry.getAttribute( "pool" ).equals( id.getPool().getId() ) && entry.getAttribute( "key" ).equals( PortalStore.key( id ) ) ) found.add( entry );
		}
		return found;
	}

	private static Date date( Element entry )
	{
		return ( Date )PortalStore.value( Date.class, entry.getAttribute( "date" ) );
	}

	private static Long revision( Element entry )
	{
		return entry.hasAttribute( "revision" ) ? Long.valueOf( entry.getAttribute( "revision" ) ) : null;
	}

	/** The object as it was at the date (deleted, as it was last): from the archive, or as it is now if it never changed since. */
	private OmeaObject stateAt( OmeaObjectId id, Date date ) throws OmeaException
	{
		Element last = null;
		for( Element entry : entries( id ) )
			if( !date( entry ).after( date ) ) last = entry;
		if( last == null ) return store.designer().get( id, false );
		final List<Element> object = PortalStore.children( last, "object" );
		return object.isEmpty() ? null : PortalStore.build( PalioMetaData.getInstance(), object.get( 0 ) );
	}

	private static OmeaObjectId parentOf( OmeaObject object )
	{
		if( object == null ) return null;
		if( object.getPool().isReference( "parent" ) ) return object.getReference( "parent" );
		return object.getPool().isReference( "type" ) ? object.getReference( "type" ) : null;
	}

	/** What the designer's lists title the object by: its code, else its name. */
	private static String title( OmeaObject object )
	{
		if( object == null ) return null;
		final OmeaPool pool = object.getPool();
		final Object code = pool.isAttribute( "code" ) ? object.getAttribute( "code" ) : null;
		return ( String )( code != null || !pool.isAttribute( "name" ) ? code : object.getAttribute( "name" ) );
	}

	private Object versioning( Object request, PalioUser user, Object call ) throws Exception
	{
		final Object[] parts = ( Object[] )request;
		if( "GET_HISTORY".equals( parts[0] ) )
		{
			final List<Object[]> history = new ArrayList<Object[]>();
			for( Element entry : entries( ( OmeaObjectId )parts[1] ) )
				history.add( new Object[] { parts[1], date( entry ), entry.getAttribute( "user" ), revision( entry ), entry.hasAttribute( "comment" ) ? entry.getAttribute( "comment" ) : null } );
			return history;
		}
		if( "LIST_DIRTIES".equals( parts[0] ) )
		{
			final Map<OmeaObjectId, Object[]> dirties = new LinkedHashMap<OmeaObjectId, Object[]>();
			final List<Element> archive;
			synchronized( store ) { archive = new ArrayList<Element>( store.archive ); }
			for( Element entry : archive )
			{
				if( revision( entry ) != null || !Boolean.TRUE.equals( parts[1] ) && !entry.getAttribute( "user" ).equals( user.getLogin() ) ) continue;
				final OmeaObjectId id = PortalStore.id( PalioMetaData.getInstance().getPool( entry.getAttribute( "pool" ) ), entry.getAttribute( "key" ) );
				final String operation = entry.getAttribute( "operation" );
				final Object[] before = dirties.get( id );
				final String status = before != null && "C".equals( before[4] ) ? "C" : operation.substring( 0, 1 ).replace( 'I', 'C' );
				// The parent as it was before the change; of a deleted object, its last state's parent and title.
				final OmeaObject last = stateAt( id, "D".equals( status ) ? date( entry ) : new Date( date( entry ).getTime() - 1 ) );
				dirties.put( id, new Object[] { id, entry.getAttribute( "user" ), date( entry ), null, status, parentOf( last ), title( last ) } );
			}
			return new ArrayList<Object[]>( dirties.values() );
		}
		if( "CREATE_REVISION".equals( parts[0] ) )
		{
			final Collection<?> objects = ( Collection<?> )parts[2];
			synchronized( store )
			{
				long revision = 0;
				for( Element entry : store.archive ) if( revision( entry ) != null ) revision = Math.max( revision, revision( entry ) );
				for( Object id : objects )
					for( Element entry : entries( ( OmeaObjectId )id ) )
						if( revision( entry ) == null )
						{
							entry.setAttribute( "revision", String.valueOf( revision + 1 ) );
							entry.setAttribute( "comment", ( String )parts[1] );
						}
			}
			synchronized( editions )
			{
				for( Object id : objects )
				{
					final Map<Long, ObjectEditionState> states = editions.get( ( ( OmeaObjectId )id ).getPool().getId() );
					if( states != null && states.containsKey( PortalStandIn.key( ( OmeaObjectId )id ) ) ) states.get( PortalStandIn.key( ( OmeaObjectId )id ) ).revision();
				}
			}
			portal.save();
			broadcastEditionState();
			return CallParts.CONFIRMATION;
		}
		if( "GET_ARCHIVE_STATE".equals( parts[0] ) )
		{
			final OmeaObjectId id = ( OmeaObjectId )parts[1];
			final OmeaObject object = stateAt( id, ( Date )parts[2] );
			if( object == null ) throw new OmeaException( "No archived state of " + id );
			final OmeaPool pool = object.getPool();
			String content = pool.isAttribute( "code" ) ? ( String )object.getAttribute( "code" ) : null;
			if( pool.equals( PalioMetaData.objects() ) )
			{
				final OmeaObject tag = stateAt( PalioMetaData.objectTags().getObjectId( PortalStandIn.key( id ) ), ( Date )parts[2] );
				content = tag != null ? ( String )tag.getAttribute( "content" ) : null;
			}
			return new Object[] { id, pool.isAttribute( "name" ) ? object.getAttribute( "name" ) : null, pool.isAttribute( "code" ) ? object.getAttribute( "code" ) : null,
				pool.isReference( "type" ) ? object.getReference( "type" ) : null, parentOf( object ), content };
		}
		throw unknown( request );
	}

	// translations ----------------------------------------------------------------------------

	private Object lang( Object request, PalioUser user, Object call ) throws Exception
	{
		final Object[] parts = ( Object[] )request;
		final String operation = ( String )parts[0];
		synchronized( store )
		{
			if( operation.equals( "Q" ) || operation.equals( "QC" ) )
			{
				final String language = ( String )parts[2], wanted = ( String )parts[3];
				final boolean ignoreCase = operation.equals( "Q" ) && Boolean.TRUE.equals( parts[4] );
				final List<Object[]> rows = new ArrayList<Object[]>();
				for( Map.Entry<String, Map<String, Map<String, String>>> category : store.translations.entrySet() )
					for( Map.Entry<String, Map<String, String>> key : category.getValue().entrySet() )
						// With no language, the texts of every language are searched.
						for( String value : language == null ? key.getValue().values() : Collections.singletonList( key.getValue().get( language ) ) )
							if( operation.equals( "QC" ) ? category.getKey().equals( wanted )
								: value != null && ( wanted == null || ( ignoreCase ? value.toLowerCase().contains( wanted.toLowerCase() ) : value.contains( wanted ) ) ) )
								rows.add( new Object[] { category.getKey(), key.getKey(), value } );
				// The categories named: the window offers no category itself.
				final Set<String> categories = new TreeSet<String>( store.translations.keySet() );
				categories.remove( "" );
				return Boolean.TRUE.equals( parts[1] ) ? new Object[] { new LinkedHashMap<String, String>( store.languages ), categories, rows }
					: new Object[] { null, null, rows };
			}
			if( operation.equals( "QF" ) )
			{
				final List<Object[]> rows = new ArrayList<Object[]>();
				for( Map.Entry<String, Map<String, Map<String, String>>> category : store.translations.entrySet() )
					next: for( Map.Entry<String, Map<String, String>> key : category.getValue().entrySet() )
					{
						if( parts[1] != null && !key.getKey().contains( ( String )parts[1] ) ) continue;
						for( int i = 2; i + 1 < parts.length; i += 2 )
						{
							final String value = key.getValue().get( parts[i] );
							if( parts[i + 1] != null && ( value == null || !value.toLowerCase().contains( ( ( String )parts[i + 1] ).toLowerCase() ) ) ) continue next;
						}
						final List<Object> row = new ArrayList<Object>( java.util.Arrays.asList( key.getKey(), category.getKey() ) );
						for( String language : store.languages.keySet() ) row.add( key.getValue().get( language ) );
						rows.add( row.toArray() );
					}
				return rows;
			}
			if( operation.equals( "R" ) )
			{
				// Reading creates nothing.
				final Map<String, Map<String, String>> keys = store.translations.get( category( parts[1] ) );
				return new HashMap<String, String>( keys == null || !keys.containsKey( parts[2] ) ? Collections.<String, String>emptyMap() : keys.get( parts[2] ) );
			}
			final Object reply;
			if( operation.equals( "W" ) )
			{
				store.translation( category( parts[1] ), ( String )parts[2] ).putAll( ( Map<String, String> )parts[3] );
				reply = CallParts.CONFIRMATION;
			}
			else if( operation.equals( "NL" ) )
			{
				store.languages.put( ( String )parts[1], ( String )parts[1] );
				reply = Long.valueOf( store.languages.size() );
			}
			else if( operation.equals( "DT" ) )
			{
				final Map<String, Map<String, String>> keys = store.translations.get( category( parts[2] ) );
				final Map<String, String> removed = keys == null ? null : keys.remove( parts[1] );
				reply = Long.valueOf( removed == null ? 0 : removed.size() );
			}
			else throw unknown( request );
			portal.save();
			return reply;
		}
	}

	/** No category (null, as the translation window sends it) is the empty one, which a text's replacement with no category names. */
	private static String category( Object category )
	{
		return category == null ? "" : ( String )category;
	}

	// modules and classes ---------------------------------------------------------------------

	/** A module is a class named by the data; its functions are the class's public static methods. */
	private Object modules( Object request, PalioUser user, Object call ) throws Exception
	{
		if( request == null ) return new ArrayList<String>( store.modules.keySet() );
		final String className = store.modules.get( request );
		if( className == null ) throw new OmeaException( "No module " + request );
		final Class<?> type = Class.forName( className );
		final SerializablePalioModuleInfo module = new SerializablePalioModuleInfo( ( String )request, className, store.versions.get( "PALIO" ) );
		for( Method method : type.getMethods() )
		{
			if( !Modifier.isStatic( method.getModifiers() ) ) continue;
			final List<RemotePalioClassInfo> parameters = new ArrayList<RemotePalioClassInfo>();
			final List<String> names = new ArrayList<String>();
			for( Parameter parameter : method.getParameters() )
			{
				parameters.add( classes.getClass( parameter.getType() ) );
				names.add( parameter.getName() );
			}
			module.addFunction( new SerializableModuleFunctionInfo( module, method.getName(), method.getName(), classes.getClass( method.getReturnType() ), parameters,
				false, method.isAnnotationPresent( Deprecated.class ), null, ParamMeaning.NO_MEANING, ParamLanguage.NO_LANGUAGE, names ) );
		}
		return module;
	}

	// compiling and running -------------------------------------------------------------------

	private Object compiler( Object request, PalioUser user, Object call ) throws Exception
	{
		if( request != null )
		{
			final Object[] parts = ( Object[] )request;
			return compile( ( Long )parts[0], ( String )parts[1], ( String )parts[2] ).toArray( new String[0] );
		}
		final List<String> log = new ArrayList<String>();
		for( OmeaObject object : PortalStore.all( store.designer(), PalioMetaData.objects() ) )
			log.addAll( compile( objectType( object ), ( String )object.getAttribute( "code" ), content( object.getId() ) ) );
		return log.toArray( new String[0] );
	}

	private static Long objectType( OmeaObject object )
	{
		final OmeaObjectId type = object.getReference( "object-type" );
		return type == null ? null : ( Long )PortalStandIn.key( type );
	}

	private String content( OmeaObjectId object ) throws OmeaException
	{
		final OmeaObject tag = store.designer().get( PalioMetaData.objectTags().getObjectId( PortalStandIn.key( object ) ), false );
		return tag == null || tag.getAttribute( "content" ) == null ? "" : ( String )tag.getAttribute( "content" );
	}

	/** Groovy objects are compiled by Groovy, template objects parsed by the designer's grammar. */
	private static List<String> compile( Long type, String code, String body )
	{
		final List<String> log = new ArrayList<String>();
		if( type != null && type == 101 )
			try
			{
				new GroovyShell().parse( body, code == null ? "Script" : code.replaceAll( "\\W", "_" ) );
			}
			catch( MultipleCompilationErrorsException e )
			{
				for( Object error : e.getErrorCollector().getErrors() )
				{
					final StringWriter text = new StringWriter();
					( ( Message )error ).write( new PrintWriter( text ) );
					log.add( text.toString().trim() );
				}
			}
		else if( type != null && type <= 100 )
			try
			{
				final PalioParserForASTAdapter parser = new PalioParserForASTAdapter( new CommonTokenStream( new PalioLexerForASTAdapter( body ) ) );
				parser.allRules();
				for( RecognitionException e : parser.getErrorList() )
					log.add( code + ": line " + e.line + ":" + e.charPositionInLine + " " + parser.getErrorMessage( e, parser.getTokenNames() ) );
			}
			catch( Exception e )
			{
				log.add( code + ": " + e );
			}
		if( log.isEmpty() ) log.add( code + ": OK" );
		return log;
	}

	private Object executor( Object request, final PalioUser user, Object call ) throws Exception
	{
		if( request instanceof Long ) return execute( ( Long )request );
		final Long id = ( Long )( ( Object[] )request )[0];
		new Thread( "execute " + id ) {
			public void run()
			{
				String result;
				try
				{
					result = execute( id );
				}
				catch( Exception e )
				{
					result = e.toString();
				}
				portal.notify( "palio.executor", user, new Object[] { id, result } );
			}
		}.start();
		return PortalStandIn.NO_REPLY;
	}

	/** What running the object prints: Groovy objects are run, static objects print their text. */
	private String execute( Long id ) throws Exception
	{
		final OmeaObjectId objectId = PalioMetaData.objects().getObjectId( id );
		final Long type = objectType( store.designer().get( objectId, true ) );
		final String body = content( objectId );
		if( type != null && type > 200 ) return body;
		if( type == null || type != 101 ) throw new OmeaException( "The stand-in runs Groovy and static objects only" );
		final StringWriter out = new StringWriter();
		final Binding binding = new Binding();
		binding.setVariable( "out", new PrintWriter( out, true ) );
		final Object result = new GroovyShell( binding ).evaluate( body );
		return out + ( result != null ? String.valueOf( result ) : "" );
	}

	// dependencies ----------------------------------------------------------------------------

	/** The objects whose code the element calls ($*code). */
	private Set<OmeaObjectId> byCode( OmeaObjectId element ) throws OmeaException
	{
		final Set<OmeaObjectId> found = new HashSet<OmeaObjectId>();
		if( !element.getPool().equals( PalioMetaData.objects() ) ) return found;
		for( Matcher m = OBJECT_CALL.matcher( content( element ) ); m.find(); )
			for( OmeaObject called : PortalStore.find( store.designer(), PalioMetaData.objects(), "code", m.group( 1 ) ) ) found.add( called.getId() );
		return found;
	}

	/** The objects the element refers to by id. */
	private Set<OmeaObjectId> byId( OmeaObjectId element ) throws OmeaException
	{
		final Set<OmeaObjectId> found = new HashSet<OmeaObjectId>();
		final OmeaObject object = store.designer().get( element, true );
		for( String slot : element.getPool().getSlotCollection() )
			if( element.getPool().isReference( slot ) && object.getReference( slot ) != null && !slot.equals( "tag" ) ) found.add( object.getReference( slot ) );
		return found;
	}

	private Object analysis( Object request, PalioUser user, Object call ) throws Exception
	{
		final Object[] parts = ( Object[] )request;
		if( "GET_DEPENDENCIES_BY_CODE".equals( parts[0] ) ) return byCode( ( OmeaObjectId )parts[1] );
		if( "GET_DEPENDENCIES_BY_ID".equals( parts[0] ) ) return byId( ( OmeaObjectId )parts[1] );
		if( "GET_DEPENDENCIES_STATE".equals( parts[0] ) )
		{
			// A code of the whole graph: the same while its references stay the same.
			final Set<String> references = new TreeSet<String>();
			for( GraphReference reference : graph( null ) ) references.add( reference.getInvokingId() + " " + reference.getInvokedId() );
			return Integer.valueOf( references.toString().hashCode() );
		}
		if( !"GET_DEPENDENCIES_ALL".equals( parts[0] ) ) throw unknown( request );
		return graph( ( OmeaObjectId )parts[1] );
	}

	/** The references from or to the element; with no element, all of them. */
	private Set<GraphReference> graph( OmeaObjectId element ) throws OmeaException
	{
		final Set<GraphReference> graph = new HashSet<GraphReference>();
		for( OmeaObject object : PortalStore.all( store.designer(), PalioMetaData.objects() ) )
		{
			final Set<OmeaObjectId> called = byCode( object.getId() );
			called.addAll( byId( object.getId() ) );
			for( OmeaObjectId invoked : called )
				if( element == null || object.getId().equals( element ) || invoked.equals( element ) ) graph.add( new GraphReference( object.getId(), invoked, null ) );
		}
		return graph;
	}
}
