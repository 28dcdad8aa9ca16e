/*
 * Authenticated SOAP client for VersionControlService, passing host, the "versionControl" path,
 * the service name, 1 and the portal credentials to the base.
 */
package pl.com.obtalor.jpalio.portal.versionControl;

import java.net.MalformedURLException;

import pl.com.obtalor.jpalio.util.soap.AuthenticatedServiceClient;

public class VersionControlServiceClient extends AuthenticatedServiceClient< VersionControlService>
{
	public VersionControlServiceClient( String host, String portal, String user, String password) throws MalformedURLException
	{
		super( host, "versionControl", "VersionControlService", VersionControlService.class, 1, portal, user, password);
	}
}
