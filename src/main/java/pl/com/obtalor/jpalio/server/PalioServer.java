/*
 * Represents one named server at a host and context and keeps the details it last reported.
 * connect asks the server's anonymous SOAP endpoint for its details on the calling thread. It then
 * hands storing those details and notifying every registered listener to the worker's service
 * through runSynchronized, so listeners learn of changes only by that route. getDetails returns
 * null until a connect has delivered a result. main is a standalone trial that fetches a portal
 * structure over MTOM and prints it.
 */
package pl.com.obtalor.jpalio.server;

import java.net.MalformedURLException;
import java.util.LinkedList;

import pl.com.obtalor.jpalio.portal.PortalServiceClient;
import pl.com.obtalor.jpalio.portal.PortalStructureData;
import pl.com.obtalor.jpalio.util.concurrent.TaskHandler;
import pl.com.obtalor.jpalio.util.soap.MTOMUtils;
import pl.com.obtalor.jpalio.util.soap.MTOMWrapper;

public class PalioServer {

	private final String name;
	private final String host;
	private final String context;
	
	/**
	 * Listeners are called in registration order; one added twice is called twice, and each remove
	 * takes out one occurrence.
	 */
	private final LinkedList<PalioServerListener> listeners = new LinkedList<PalioServerListener>();

	private PalioServerDetails details;
	
	public PalioServer(String name, String host, String context) {
		this.name = name;
		this.host = host;
		this.context = context;
	}
	
	public String getName() {
		return name;
	}
	
	public String getHost() {
		return host;
	}
	
	public String getContext() {
		return context;
	}
	
	/**
	 * Set for the span of one connect call; a second call arriving while it is set returns at once
	 * without contacting the server.
	 */
	private boolean connecting = false;
	public void connect(final TaskHandler worker) {
		if (connecting) {
			// this avoids double synchronization issues
			return;
		}
		connecting = true;
		try {
			// The remote call finishes before anything is handed to the service, so the service
			// only sees the finished result. A runtime failure from the call skips the listeners
			// and leaves the old details in place.
			final PalioServerDetails details = new PalioServerServiceClient(host, context).getSEI().getDetails();
			worker.getService().runSynchronized(new Runnable() {
				@Override
				public void run() {
					PalioServer.this.details = details;
					for (PalioServerListener listener : listeners) {
						listener.detailsChanged();
					}
				}
			});
		} catch (MalformedURLException e) {
			worker.getService().logError(e);
		} finally {
			// Reset in finally so that an attempt which fails, whether logged or propagated, does
			// not block later connects.
			connecting = false;
		}
	}
	
	public PalioServerDetails getDetails() {
		return details;
	}

	public void addPalioServerListener(PalioServerListener listener) {
		listeners.add(listener);
	}

	public void removePalioServerListener(PalioServerListener listener) {
		listeners.remove(listener);
	}
	
	public static void main(String[] args) {
		try {
			final MTOMWrapper mtomWrapper = new PortalServiceClient("server.example:8080", "palio", "solvitix", "demo-user", null).getSEI().getStructure(Long.MIN_VALUE);
			// The reply arrives as an MTOM wrapper, and MTOMUtils.extract turns it into the
			// structure object before it is printed.
			final PortalStructureData structure = MTOMUtils.extract(mtomWrapper, pl.com.obtalor.jpalio.portal.PortalStructureData.class);
			System.out.println(structure);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
