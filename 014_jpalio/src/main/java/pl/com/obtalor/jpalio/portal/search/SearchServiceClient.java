/*
 * Authenticated SOAP client for SearchService, passing host, the "search" path, the service name,
 * 1 and the portal credentials to the base.
 */
package pl.com.obtalor.jpalio.portal.search;

import java.net.MalformedURLException;

import pl.com.obtalor.jpalio.util.soap.AuthenticatedServiceClient;

public class SearchServiceClient extends AuthenticatedServiceClient< SearchService>
{
	public SearchServiceClient( String host, String portal, String user, String password) throws MalformedURLException
	{
		super( host, "search", "SearchService", SearchService.class, 1, portal, user, password);
	}
}
