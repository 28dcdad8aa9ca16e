/*
 * Represents one named server host. connect fetches its details over the anonymous server SOAP
 * service on the calling thread. It then hands a Runnable to the synchronizer, which stores the
 * details and notifies every registered listener. main is a standalone run that fetches a portal
 * structure and prints it.
 */
package pl.com.obtalor.jpalio.server;

import java.net.MalformedURLException;
import java.util.LinkedList;

import pl.com.obtalor.jpalio.portal.PortalServiceClient;
import pl.com.obtalor.jpalio.portal.PortalStructureData;
import pl.com.obtalor.jpalio.util.concurrent.SynchronizationHandler;
import pl.com.obtalor.jpalio.util.soap.MTOMUtils;
import pl.com.obtalor.jpalio.util.soap.MTOMWrapper;

public class PalioServer
{
	private final String name;

	private final String host;

	private final LinkedList< PalioServerListener> listeners = new LinkedList< PalioServerListener>();

	private PalioServerDetails details;

	public PalioServer( String name, String host)
	{
		this.name = name;
		this.host = host;
	}

	public String getName()
	{
		return name;
	}

	public String getHost()
	{
		return host;
	}

	/**
	 * Makes a connect call that arrives while another is in progress return at once.
	 */
	private boolean connecting = false;

	public void connect( final SynchronizationHandler synchronizer)
	{
		if( connecting)
			return;
		connecting = true;
		try
		{
			final PalioServerServiceClient serverClient = new PalioServerServiceClient( host);
			final PalioServerService serverService = serverClient.getSEI();

			// The remote call happens before synchronizing, so only the assignment and the
			// notifications run through the synchronizer.
			final PalioServerDetails details = serverService.getDetails();

			// Storing the details and notifying listeners in the same Runnable means listeners
			// read the new value from getDetails.
			synchronizer.synchronize( new Runnable()
			{
				public void run()
				{
					PalioServer.this.details = details;
					for( PalioServerListener listener : listeners)
						listener.detailsChanged();
				}
			});

		}
		catch( MalformedURLException e)
		{
			synchronizer.logError( e);
		}
		finally
		{
			// Reset in finally so a later connect can run after a failure. Exceptions other than
			// MalformedURLException still propagate after the reset.
			connecting = false;
		}
	}

	public PalioServerDetails getDetails()
	{
		return details;
	}

	public void addPalioServerListener( PalioServerListener listener)
	{
		listeners.add( listener);
	}

	public void removePalioServerListener( PalioServerListener listener)
	{
		listeners.remove( listener);
	}

	public static void main( String[] args)
	{
		try
		{
			PortalServiceClient psc = new PortalServiceClient( "devhost.example:8080", "solvitix", "demo-user", null);

			// Requests the structure with Long.MIN_VALUE, the same value the delta's default
			// constructor uses for versions.
			MTOMWrapper result = psc.getSEI().getStructure( Long.MIN_VALUE);
			PortalStructureData data = MTOMUtils.extract( result, PortalStructureData.class);

			System.out.println( data);

		}
		catch( Exception e)
		{
			e.printStackTrace();
		}
	}
}
