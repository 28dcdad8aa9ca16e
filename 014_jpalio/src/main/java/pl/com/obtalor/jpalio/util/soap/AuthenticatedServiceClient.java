/*
 * Adds WS-Security authentication to the anonymous client's proxies. getSEI first lets the parent
 * build and configure the proxy. It then keeps the HTTP session across calls and adds a WSS4J
 * out-interceptor that signs each request with a username token and a timestamp.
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

    protected AuthenticatedServiceClient(String host, String port, String service, Class<T> SEI, int options, String instance, String user, String password) throws MalformedURLException {
	super(host, port, service, SEI, options);
        this.instance = instance;
        this.user = user;
        this.password = password;
    }

    @Override public T getSEI() {
        T result = super.getSEI();
	Client client = ClientProxy.getClient(result);
	BindingProvider bindingProvider = (BindingProvider)result;
	// The standard JAX-WS session property makes the proxy resend session cookies on later calls.
	bindingProvider.getRequestContext().put("javax.xml.ws.session.maintain", Boolean.TRUE);
	Map<String, Object> outProps = new HashMap<String, Object>();
	outProps.put("action", "UsernameToken Timestamp");
	// The token user joins instance and user with a slash, so instance "a" and user "b" give
	// "a/b".
	outProps.put("user", instance+"/"+user);
	outProps.put("passwordType", "PasswordDigest");
	outProps.put("passwordCallbackRef",
                     new ClientPasswordHandler(password)
	);
	// This interceptor is appended after any logging interceptors the parent added.
	client.getOutInterceptors().add(new WSS4JOutInterceptor(outProps));
        return result;
    }
}
