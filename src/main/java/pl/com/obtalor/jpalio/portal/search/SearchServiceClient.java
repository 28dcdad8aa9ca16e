/*
 * Client for the endpoint at port path "search". On top of the authenticated setup, it turns on
 * message logging but not MTOM.
 */
package pl.com.obtalor.jpalio.portal.search;

import java.net.MalformedURLException;

import pl.com.obtalor.jpalio.util.soap.AuthenticatedServiceClient;

public class SearchServiceClient extends AuthenticatedServiceClient<SearchService> {
	public SearchServiceClient(String host, String context, String instance, String user, String password) throws MalformedURLException  {
		super(host, context, "search", "SearchService", SearchService.class, LOG_MESSAGES, instance, user, password);
	}
}
