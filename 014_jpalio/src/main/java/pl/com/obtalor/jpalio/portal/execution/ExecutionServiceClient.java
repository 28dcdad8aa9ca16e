/*
 * Authenticated SOAP client for ExecutionService, passing host, the "execution" path, the service
 * name, 1 and the portal credentials to the base.
 */
package pl.com.obtalor.jpalio.portal.execution;

import java.net.MalformedURLException;

import pl.com.obtalor.jpalio.util.soap.AuthenticatedServiceClient;

public class ExecutionServiceClient extends AuthenticatedServiceClient< ExecutionService>
{
	public ExecutionServiceClient( String host, String portal, String user, String password) throws MalformedURLException
	{
		super( host, "execution", "ExecutionService", ExecutionService.class, 1, portal, user, password);
	}
}
