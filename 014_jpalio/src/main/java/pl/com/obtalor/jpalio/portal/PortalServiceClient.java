/*
 * Builds an authenticated client for PortalService, giving the superclass a fixed path and service
 * name; Portal takes the service interface from it with getSEI.
 */
package pl.com.obtalor.jpalio.portal;

import java.net.MalformedURLException;

import pl.com.obtalor.jpalio.util.soap.AuthenticatedServiceClient;

public class PortalServiceClient extends
		AuthenticatedServiceClient<PortalService> {

	public PortalServiceClient(String host, String instance, String user,
			String password) throws MalformedURLException {
		super(host, "portal", "PortalService", PortalService.class, 3,
				instance, user, password);
	}
}
