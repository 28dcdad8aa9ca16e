/*
 * Callback interface for subscription start and stop signals, plus each delivered notification
 * object.
 */
package torn.omea.net;

public interface NotificationConsumer
{
	public void subscriptionStarted();
	public void subscriptionStopped();
	public void consumeNotification(Object notification);
}
