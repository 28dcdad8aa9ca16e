/*
 * Holds one server's name, host, context and scheme and, once connect succeeds, the details that
 * the server reports about itself through an anonymous SOAP call. Listeners registered here are
 * told through detailsChanged each time new details are stored. The main method is a standalone
 * demo that fetches and prints a portal structure.
 */
package pl.com.obtalor.jpalio.server;

import java.net.MalformedURLException;
import java.util.LinkedList;

import pl.com.obtalor.jpalio.portal.PortalServiceClient;
import pl.com.obtalor.jpalio.portal.PortalStructureData;
import pl.com.obtalor.jpalio.util.concurrent.TaskHandler;
import pl.com.obtalor.jpalio.util.soap.MTOMUtils;
import pl.com.obtalor.jpalio.util.soap.MTOMWrapper;

public class PalioServer {

    private final String name;
    private final String host;
    private final String context;
    private boolean https;
    private final LinkedList<PalioServerListener> listeners = new LinkedList<>();
    private PalioServerDetails details;


    public PalioServer(String name, String host, String context, boolean https) {
        this.name = name;
        this.host = host;
        this.context = context;
        this.https = https;
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public String getContext() {
        return context;
    }

    public boolean isHttps() {
        return https;
    }

    /**
     * Stops connect from being entered again while a call is in progress; the finally block clears
     * it, so a failed attempt does not block later ones.
     */
    private boolean connecting = false;

    public void connect(TaskHandler worker) {
        if (connecting) {
            return;
        }
        connecting = true;
        try {
            final PalioServerDetails details = new PalioServerServiceClient(host, context, https).getSEI().getDetails();
            // The network call above finishes first; storing the details and notifying listeners
            // are then wrapped in a Runnable and passed to the worker's runSynchronized.
            worker.getService().runSynchronized(new Runnable() {

                @Override
                public void run() {
                    PalioServer.this.details = details;
                    for (PalioServerListener listener : listeners) {
                        listener.detailsChanged();
                    }
                }
            });
        } catch (MalformedURLException e) {
            // Only a bad URL is logged here; any other exception from the SOAP call reaches the
            // caller after the flag is reset.
            worker.getService().logError(e);
        } finally {
            connecting = false;
        }
    }

    /**
     * Returns null until a connect has stored details.
     */
    public PalioServerDetails getDetails() {
        return details;
    }

    public void addPalioServerListener(PalioServerListener listener) {
        listeners.add(listener);
    }

    public void removePalioServerListener(PalioServerListener listener) {
        listeners.remove(listener);
    }

    public static void main(String[] args) {
        try {
            MTOMWrapper mtomWrapper = new PortalServiceClient("server.example:8080", "palio", false, "solvitix",
                    "designer-user", null).getSEI().getStructure(Long.MIN_VALUE);
            PortalStructureData structure = MTOMUtils.extract(mtomWrapper, PortalStructureData.class);
            System.out.println(structure);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
