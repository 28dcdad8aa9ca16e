/*
 * Authenticated client for the "portal" endpoint named PortalService, built from the host,
 * context, instance and credentials; Portal takes its getSEI result for PortalStructure.
 */
package pl.com.obtalor.jpalio.portal;

import java.net.MalformedURLException;

import pl.com.obtalor.jpalio.util.soap.AuthenticatedServiceClient;

public class PortalServiceClient extends AuthenticatedServiceClient<PortalService> {

    public PortalServiceClient(String host, String context, String instance, String user, String password) throws MalformedURLException {
        super(host, context, "portal", "PortalService", PortalService.class, 3, instance, user, password);
    }
}
