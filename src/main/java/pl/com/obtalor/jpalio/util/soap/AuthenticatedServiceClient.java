/*
 * Extends the anonymous client so that each port it returns keeps an HTTP session and signs
 * outgoing messages with a WS-Security username token and timestamp through the WSS4J interceptor.
 * Credentials are stored at construction. They are applied in getSEI after the base class has set
 * up MTOM and logging.
 */
package pl.com.obtalor.jpalio.util.soap;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.ws.BindingProvider;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.ws.security.wss4j.WSS4JOutInterceptor;

public class AuthenticatedServiceClient<T> extends AnonymousServiceClient<T> {
	
	private final String instance;
	private final String user;
	private final String password;
	
	protected AuthenticatedServiceClient(String host, String context, String port, String service, Class<T> SEI, int options, String instance, String user, String password) throws MalformedURLException {
		super(host, context, port, service, SEI, options);
		this.instance = instance;
		this.user = user;
		this.password = password;
	}
	
	@Override
	public T getSEI() {
		final T result = super.getSEI();
		Client client = ClientProxy.getClient(result);
		BindingProvider bindingProvider = (BindingProvider) result;           
		// Asks the port to keep the server's session across calls made through this proxy.
		bindingProvider.getRequestContext().put(BindingProvider.SESSION_MAINTAIN_PROPERTY, true);
		Map<String, Object> outProps = new HashMap<String, Object>();         
		outProps.put("action", "UsernameToken Timestamp");
		// Joins instance and user with a slash; instance "i" and user "u" give "i/u".
		outProps.put("user", instance + "/" + user);  
		// The password goes out as a digest rather than plain text; WSS4J obtains it from the
		// handler on the next line.
		outProps.put("passwordType", "PasswordDigest");         
		outProps.put("passwordCallbackRef", new ClientPasswordHandler(password));
		// Added after the base class's logging interceptors, and like them on every getSEI call.
		client.getOutInterceptors().add(new WSS4JOutInterceptor(outProps));
		return result;
	}
	
}
