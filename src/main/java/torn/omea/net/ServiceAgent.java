package torn.omea.net;

import torn.omea.framework.errors.OmeaException;

/**
 * Answers the requests of one service on the server; a request the agent answers gets exactly one
 * reply.
 */
public interface ServiceAgent
{
	public void handleCall( Object request, Call call ) throws OmeaException;
	/**
	 * GenericServer calls this for each listening connection a user registers, so it may repeat.
	 */
	public void addNotificationListener( User user );
	public void removeNotificationListener( User user );
}
