package torn.omea.net;

import torn.omea.framework.errors.OmeaException;

/**
 * The server side: services answer calls and notify listening users.
 */
public interface Server
{
	public void setServiceProvider( String service, ServiceAgent serviceAgent );
	public void dispatchMessage( String service, Object message, BroadcastHandler handler );
	public void sendToUser( String service, User user, Object message ) throws OmeaException;
	/**
	 * Stops the server; GenericServer throws if it is called a second time.
	 */
	public void shutdown();
}
