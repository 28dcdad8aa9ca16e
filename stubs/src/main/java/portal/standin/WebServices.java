/*
 * Stand-in for the portal server (not part of the designer): the portal's web services, which the
 * web-service client library (pl.com.obtalor.jpalio: PalioServer, Portal and their service
 * clients) calls. CXF JAX-WS endpoints on CXF's Jetty transport, bound to this machine at
 * http://127.0.0.1:PORT/palio/designer/<port> for the ports server, login, portal, search,
 * execution and versionControl, working on the stand-in's own data. Every call but the server's
 * details carries a WS-Security UsernameToken (user "instance/login", the password's digest as the
 * library's ClientPasswordHandler makes it), checked against the stand-in's users as a logon to
 * its socket is. Started by the stand-in with portal.http=PORT.
 */
package portal.standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.xml.namespace.QName;

import org.apache.cxf.endpoint.Server;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.phase.PhaseInterceptorChain;
import org.apache.cxf.transport.http_jetty.JettyHTTPServerEngineFactory;
import org.apache.cxf.ws.security.wss4j.WSS4JInInterceptor;
import org.apache.ws.security.WSPasswordCallback;

import palio.services.designer.PalioMetaData;
import palio.services.users.PalioUser;
import pl.com.obtalor.jpalio.PalioServerException;
import pl.com.obtalor.jpalio.login.LoginService;
import pl.com.obtalor.jpalio.portal.PortalService;
import pl.com.obtalor.jpalio.portal.execution.ExecutionService;
import pl.com.obtalor.jpalio.portal.search.SearchService;
import pl.com.obtalor.jpalio.portal.versionControl.VersionControlService;
import pl.com.obtalor.jpalio.portal.versionControl.VersionControlState;
import pl.com.obtalor.jpalio.server.PalioServerDetails;
import pl.com.obtalor.jpalio.server.PalioServerService;
import pl.com.obtalor.jpalio.util.soap.ClientPasswordHandler;
import pl.com.obtalor.jpalio.util.soap.MTOMUtils;
import pl.com.obtalor.jpalio.util.soap.MTOMWrapper;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.errors.OmeaException;
import torn.omea.net.Call;
import torn.omea.net.TimePeriod;
import torn.omea.net.User;

public class WebServices
{
	static final String NAMESPACE = "http://jpalio.obtalor.com.pl", CONTEXT = "palio";

	private final PortalStandIn portal;
	private final int port;
	private final List<Server> endpoints = new ArrayList<Server>();

	public WebServices( PortalStandIn portal, int port )
	{
		this.portal = portal;
		this.port = port;
		// jaxb-impl 2.1.13 cannot define its optimized accessor classes on JDK 17
		System.setProperty( "com.sun.xml.bind.v2.bytecode.ClassTailor.noOptimize", "true" );
		publish( "server", "PalioServerService", PalioServerService.class, new Details(), false );
		publish( "login", "LoginService", LoginService.class, new Login(), true );
		publish( "portal", "PortalService", PortalService.class, new WebPortalService( portal ), true );
		publish( "search", "SearchService", SearchService.class, new Search(), true );
		publish( "execution", "ExecutionService", ExecutionService.class, new Execution(), true );
		publish( "versionControl", "VersionControlService", VersionControlService.class, new VersionControl(), true );
	}

	public String toString()
	{
		return "http://127.0.0.1:" + port + "/" + CONTEXT + "/designer/<port>?wsdl";
	}

	public void shutdown()
	{
		for( Server endpoint : endpoints ) endpoint.destroy();
		JettyHTTPServerEngineFactory.destroyForPort( port );
	}

	private <T> void publish( String name, String service, Class<T> type, T implementation, boolean authenticated )
	{
		final JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean();
		factory.setServiceClass( type );
		factory.setServiceBean( implementation );
		factory.setAddress( "http://127.0.0.1:" + port + "/" + CONTEXT + "/designer/" + name );
		factory.setServiceName( new QName( NAMESPACE, service ) );
		factory.setEndpointName( new QName( NAMESPACE, name ) );
		if( authenticated )
		{
			final Map<String, Object> check = new HashMap<String, Object>();
			check.put( "action", "UsernameToken Timestamp" );
			check.put( "passwordCallbackRef", passwords );
			factory.getInInterceptors().add( new WSS4JInInterceptor( check ) );
		}
		endpoints.add( factory.create() );
	}

	// the users -------------------------------------------------------------------------------

	/**
	 * Gives WSS4J the digest of the stand-in's password of the token's user, after the logon the
	 * socket checks (instance, user, lock) with that password; the user is kept for the call.
	 */
	private final CallbackHandler passwords = new CallbackHandler() {
		public void handle( Callback[] callbacks ) throws IOException, UnsupportedCallbackException
		{
			final String identifier = ( ( WSPasswordCallback )callbacks[0] ).getIdentifier();
			final String instance = identifier.substring( 0, identifier.indexOf( '/' ) ), login = identifier.substring( identifier.indexOf( '/' ) + 1 );
			final String password = login.equals( portal.store.adminLogin ) ? portal.store.adminPassword : portal.store.passwords.get( login );
			try
			{
				PhaseInterceptorChain.getCurrentMessage().getExchange().put( User.class, portal.performAuthorization( new LocalCall( new Object[] { instance, login, password }, null ) ) );
			}
			catch( OmeaException e )
			{
				throw new IOException( e.getMessage() );
			}
			new ClientPasswordHandler( password ).handle( callbacks );
		}
	};

	/** The user whose token the current call carries. */
	static PalioUser user()
	{
		return ( PalioUser )PhaseInterceptorChain.getCurrentMessage().getExchange().get( User.class );
	}

	/** A call of the socket stand-in's own services, made in this process. */
	private static final class LocalCall implements Call
	{
		private final Object request;
		private final User user;
		private Object reply;

		LocalCall( Object request, User user )
		{
			this.request = request;
			this.user = user;
		}

		public void say( Object message )
		{
			reply = message;
		}

		public Object listenTo()
		{
			return request;
		}

		public void setListenTimeout( TimePeriod timeout ) { }

		public TimePeriod getListenTimeout()
		{
			return null;
		}

		public User getAuthorizedUser()
		{
			return user;
		}
	}

	/** What the socket stand-in's service answers the request of the current call's user. */
	private Object ask( String service, Object request ) throws PalioServerException
	{
		final LocalCall call = new LocalCall( null, user() );
		try
		{
			portal.server.getServiceProvider( service ).handleCall( request, call );
		}
		catch( OmeaException e )
		{
			call.reply = e;
		}
		if( call.reply instanceof OmeaException ) throw new PalioServerException( ( ( OmeaException )call.reply ).getMessage() );
		return call.reply;
	}

	// the services ----------------------------------------------------------------------------

	public static final class Details implements PalioServerService
	{
		public PalioServerDetails getDetails()
		{
			return new PalioServerDetails();
		}
	}

	/** The logon is the token's check; the call itself does nothing more. */
	public static final class Login implements LoginService
	{
		public void login() { }
	}

	/** The objects whose code or name holds the phrase (any case); in depth, or whose content does. */
	public final class Search implements SearchService
	{
		public Long[] searchObjects( String phrase, boolean depth ) throws PalioServerException
		{
			try
			{
				final List<Long> found = new ArrayList<Long>();
				final String wanted = phrase.toLowerCase();
				for( OmeaObject object : PortalStore.all( portal.store.designer(), PalioMetaData.objects() ) )
					if( contains( object.getAttribute( "code" ), wanted ) || contains( object.getAttribute( "name" ), wanted )
						|| depth && contains( WebPortalService.content( portal.store.designer(), ( Long )PortalStandIn.key( object.getId() ) ), wanted ) )
						found.add( ( Long )PortalStandIn.key( object.getId() ) );
				return found.toArray( new Long[found.size()] );
			}
			catch( OmeaException e )
			{
				throw new PalioServerException( e.getMessage() );
			}
		}

		private boolean contains( Object text, String wanted )
		{
			return text != null && text.toString().toLowerCase().contains( wanted );
		}
	}

	/** Runs and compiles as the socket stand-in does, through its own executor and compiler. */
	public final class Execution implements ExecutionService
	{
		public String executeObject( long id ) throws PalioServerException
		{
			return ( String )ask( "palio.executor", Long.valueOf( id ) );
		}

		/** The content compiled as the object's code, of the object type so named (else of the object's own type). */
		public String[] getCompilationErrors( long id, String objectType, String content ) throws PalioServerException
		{
			try
			{
				final OmeaObject object = portal.store.designer().get( PalioMetaData.objects().getObjectId( id ), true );
				Object type = object.getReference( "object-type" ) == null ? null : PortalStandIn.key( object.getReference( "object-type" ) );
				for( OmeaObject named : PortalStore.find( portal.store.designer(), PalioMetaData.objectTypes(), "name", objectType ) ) type = PortalStandIn.key( named.getId() );
				return ( String[] )ask( "palio.compiler", new Object[] { type, object.getAttribute( "code" ), content } );
			}
			catch( OmeaException e )
			{
				throw new PalioServerException( e.getMessage() );
			}
		}

		/** Template code is compiled but not run by the stand-in, as its executor refuses template objects. */
		public String executePalio( String content ) throws PalioServerException
		{
			throw new PalioServerException( "The stand-in runs Groovy and static objects only" );
		}
	}

	/** The edition state of the objects, kept by the socket stand-in's version control. */
	public final class VersionControl implements VersionControlService
	{
		public void markObjectsAsEdited( Set<Long> ids ) throws PalioServerException
		{
			ask( "palio.version-control", ids != null ? ids : Collections.emptySet() );
		}

		public MTOMWrapper getEditionState() throws PalioServerException
		{
			try
			{
				return MTOMUtils.wrap( ( ( VersionControlState )ask( "palio.version-control", "GET" ) ).getObjects(), Map.class );
			}
			catch( IOException e )
			{
				throw new PalioServerException( e.getMessage() );
			}
		}
	}
}
