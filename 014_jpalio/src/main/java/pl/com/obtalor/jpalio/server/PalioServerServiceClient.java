/*
 * Anonymous SOAP client for PalioServerService on the "server" path; it passes 0 where the
 * authenticated clients pass 1.
 */
package pl.com.obtalor.jpalio.server;

import java.net.MalformedURLException;

import pl.com.obtalor.jpalio.util.soap.AnonymousServiceClient;

public class PalioServerServiceClient extends AnonymousServiceClient< PalioServerService>
{
	public PalioServerServiceClient( String host) throws MalformedURLException
	{
		super( host, "server", "PalioServerService", PalioServerService.class, 0);
	}
}
