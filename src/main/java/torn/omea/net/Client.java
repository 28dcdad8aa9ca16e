package torn.omea.net;

import torn.omea.framework.errors.OmeaException;

/**
 * The client side of a server connection: lends calls for a service and takes notifications.
 */
public interface Client
{
	public Call newCall( String service ) throws OmeaException;
	/**
	 * With allowManyThreads the call may be used from any thread; otherwise it is bound to the
	 * thread that took it.
	 */
	public Call newCall( String service, boolean allowManyThreads ) throws OmeaException;
	/**
	 * Fails when no call comes free within the wait.
	 */
	public Call newCall( String service, TimePeriod waitTimeForFreeCall ) throws OmeaException;
	/** Gives the call back; it must not be used any more. */
	public void finishCall( Call call );
	/** Opens the call anew and authorizes it again, after an IO error. */
	public void restartCall( Call call ) throws OmeaException;
	public void setReaderForService( String service, NotificationConsumer consumer );
	/** Closes every call; the client cannot be used any more. */
	public void shutdown();
}
