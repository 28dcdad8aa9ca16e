/*
 * Base JAX-WS client for one endpoint of a server, built on Apache CXF. The constructor derives
 * the WSDL address and service name and creates a CXF service delegate. Each getSEI call then asks
 * that delegate for a typed port and applies the options bitmask to it. Subclasses fix the port
 * path, service name and interface, and AuthenticatedServiceClient layers security onto getSEI.
 */
package pl.com.obtalor.jpalio.util.soap;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;
import javax.xml.ws.soap.SOAPBinding;
import javax.xml.ws.spi.ServiceDelegate;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.interceptor.LoggingInInterceptor;
import org.apache.cxf.interceptor.LoggingOutInterceptor;
import org.apache.cxf.jaxws.spi.ProviderImpl;

public class AnonymousServiceClient<T> extends Service {
	
	/**
	 * Bit flags combined with |: 1 adds logging, 2 enables MTOM, 3 does both and 0 neither.
	 */
	protected final static int LOG_MESSAGES = 1;
	protected final static int ENABLE_MTOM = 2;
	
	private final String port;
	private final Class<T> SEI;
	private final int options;
	/**
	 * One CXF provider shared by all clients; delegates are created from it directly.
	 */
	private static final ProviderImpl provider = new ProviderImpl();
	private final ServiceDelegate delegate;
	
	protected AnonymousServiceClient(String host, String context, String port, String service, Class<T> SEI, int options) throws MalformedURLException {
		super(new URL("http://" + host + "/" + context + "/designer/" + port + "?wsdl"), new QName("http://jpalio.obtalor.com.pl", service));
		this.port = port;
		this.SEI = SEI;
		this.options = options;
		// Built from the same WSDL location and service name just handed to the superclass.
		delegate = provider.createServiceDelegate(getWSDLDocumentLocation(), getServiceName(), this.getClass());
	}
	
	public T getSEI() {
		final T result = delegate.getPort(new QName("http://jpalio.obtalor.com.pl", port), SEI);
		// Each flag is tested with & on its own, so either can be set without the other.
		if ((options & ENABLE_MTOM) > 0) {
			BindingProvider bindingProvider = (BindingProvider) result;
			SOAPBinding binding = (SOAPBinding) bindingProvider.getBinding();
			binding.setMTOMEnabled(true);
		}
		if ((options & LOG_MESSAGES) > 0) {
			// Interceptors are added to the client behind the returned proxy on every getSEI call.
			Client client = ClientProxy.getClient(result);
			client.getInInterceptors().add(new LoggingInInterceptor());
			client.getOutInterceptors().add(new LoggingOutInterceptor());
		}
		return result;
	}
}
