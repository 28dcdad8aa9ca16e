/*
 * Client for the endpoint at port path "server". Option value 0 turns on neither logging nor MTOM,
 * and no credentials are attached.
 */
package pl.com.obtalor.jpalio.server;

import java.net.MalformedURLException;

import pl.com.obtalor.jpalio.util.soap.AnonymousServiceClient;

public class PalioServerServiceClient extends AnonymousServiceClient<PalioServerService> {

	public PalioServerServiceClient(String host, String context) throws MalformedURLException {
		super(host, context, "server", "PalioServerService", PalioServerService.class, 0);
	}

}
