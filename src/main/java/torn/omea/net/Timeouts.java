package torn.omea.net;

public interface Timeouts
{
	/**
	 * Any of these may be the empty period, which stands for no limit.
	 */
	public TimePeriod authorizationTimeout();
	public TimePeriod defaultTimeout();
	/** How long the listening connection may stay silent before a keep-alive. */
	public TimePeriod listenNoMessageTimeout();
	/** How long to wait before a failed listening connection is tried again. */
	public TimePeriod listenRecallTime();
	public TimePeriod waitingForFreeCall();
}
