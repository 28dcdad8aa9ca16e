package torn.omea.net;

/**
 * Chooses who gets a broadcast message.
 */
public interface BroadcastHandler
{
	/**
	 * Each method answers whether that recipient should get the message.
	 */
	public boolean sendToAnonymous( Object message );
	public boolean sendToUser( User user, Object message );
}
