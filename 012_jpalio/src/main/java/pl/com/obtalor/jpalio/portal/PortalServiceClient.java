/*
 * Builds the client for the portal service interface that Portal wraps in its PortalStructure,
 * handing connection settings, credentials, fixed service names and a numeric argument to the
 * authenticated client base.
 */
package pl.com.obtalor.jpalio.portal;

import java.net.MalformedURLException;

import pl.com.obtalor.jpalio.util.soap.AuthenticatedServiceClient;

/**
 * Client for PortalService.
 */
public class PortalServiceClient extends AuthenticatedServiceClient<PortalService> {

  public PortalServiceClient(String host, String context, boolean httpstls, String instance, String username, String password) throws MalformedURLException {
    super(host, context, "portal", "PortalService", PortalService.class, 3, httpstls, instance, username, password);
  }

}
