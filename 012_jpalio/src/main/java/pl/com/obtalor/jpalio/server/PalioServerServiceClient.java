/*
 * Anonymous client for the server port's PalioServerService, built with options 0, so neither MTOM
 * nor message logging is enabled.
 */
package pl.com.obtalor.jpalio.server;

import java.net.MalformedURLException;

import pl.com.obtalor.jpalio.util.soap.AnonymousServiceClient;

public class PalioServerServiceClient extends AnonymousServiceClient<PalioServerService> {

    public PalioServerServiceClient(String host, String context, boolean https) throws MalformedURLException {
        super(host, context, "server", "PalioServerService", PalioServerService.class, 0, https);
    }
}
