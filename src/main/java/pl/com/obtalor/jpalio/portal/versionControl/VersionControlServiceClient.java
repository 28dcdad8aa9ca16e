/*
 * Client for the endpoint at port path "versionControl". It uses the authenticated setup with
 * message logging and without MTOM, like the search client.
 */
package pl.com.obtalor.jpalio.portal.versionControl;

import java.net.MalformedURLException;

import pl.com.obtalor.jpalio.util.soap.AuthenticatedServiceClient;

public class VersionControlServiceClient extends AuthenticatedServiceClient<VersionControlService> {
	public VersionControlServiceClient(String host, String context, String instance, String user, String password) throws MalformedURLException  {
		super(host, context, "versionControl", "VersionControlService", VersionControlService.class, LOG_MESSAGES, instance, user, password);
	}
}
