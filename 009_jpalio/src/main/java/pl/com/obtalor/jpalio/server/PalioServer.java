package pl.com.obtalor.jpalio.server;

import java.net.MalformedURLException;
import java.util.LinkedList;

import pl.com.obtalor.jpalio.portal.PortalServiceClient;
import pl.com.obtalor.jpalio.portal.PortalStructureData;
import pl.com.obtalor.jpalio.util.concurrent.TaskHandler;
import pl.com.obtalor.jpalio.util.soap.MTOMUtils;
import pl.com.obtalor.jpalio.util.soap.MTOMWrapper;

public class PalioServer {

	/**
	 * Nazwa serwera.
	 */
	private final String name;
	/**
	 * Host serwera.
	 */
	private final String host;
	/**
	 * Kontekst serwera, np. demo
	 */
	private final String context;

	/**
	 * Czy serwer używa połączenia HTTPS.
	 */
	private boolean https;
	
	
	private final LinkedList<PalioServerListener> listeners=new LinkedList<PalioServerListener>();
	private PalioServerDetails details;
	
	
	
	public PalioServer(String name, String host, String context, boolean https) {
		this.name = name;
		this.host = host;
		this.context = context;
		this.https=https;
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

	public boolean isHttps() {
		return https;
	}

	
	private boolean connecting=false;
	
	/**
	 * Łączy się z serwerem w celu pobrania informacji o nim. Po pobraniu informacji
	 * powiadamiani są zarejestrowani słuchacze.
	 * Jeśli połączenie jest już w toku, metoda nic nie robi.
	 */
	public void connect(final TaskHandler worker) {
		// A second call while one is already in progress returns at once, without contacting the
		// server.
		if(connecting==true) return;
		connecting=true;
		try{
			final PalioServerServiceClient client = new PalioServerServiceClient(host, context, https);
			// The remote call runs on the calling thread. Only publishing the result goes through
			// the service.
			final PalioServerDetails details = client.getSEI().getDetails();
			// The field assignment and listener notification run together inside runSynchronized,
			// so every listener reads the new details in detailsChanged.
			worker.getService().runSynchronized(new Runnable() {
				
				public void run() {
					PalioServer.this.details=details;
					for(PalioServerListener listener : PalioServer.this.listeners) {
						listener.detailsChanged();
					}
				}
			});
			
		}
		catch(MalformedURLException x) {
				worker.getService().logError(x);
		}
		finally{
			// Cleared on every exit path, so a failed attempt does not block later calls.
			connecting=false;
		}
	}
	
	/**
	 *	Zwraca detale serwera. Metoda korzysta z pola, które trzeba wcześniej
	 * ustawić za pomocą {@link #connect}
	 */
	
	public PalioServerDetails getDetails() {
		// Null until a connect call has published details.
		return details;
	}
	
	public void addPalioServerListener(PalioServerListener listener) {
		// Duplicates are allowed. A listener added twice is notified twice, and remove drops only
		// one occurrence.
		listeners.add(listener);
	}
	
	public void removePalioServerListener(PalioServerListener listener) {
		listeners.remove(listener);
	}

	
	public static void main(String[] args) {
		try {
			MTOMWrapper mtomWrapper = new PortalServiceClient("server.example:8080", "palio", false, "solvitix", "demo_user", null).getSEI().getStructure(Long.MIN_VALUE);
			PortalStructureData structure = MTOMUtils.extract(mtomWrapper, PortalStructureData.class);
			System.out.println(structure);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
