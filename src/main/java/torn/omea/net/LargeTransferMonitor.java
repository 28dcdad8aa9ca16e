/*
 * Told of a transfer's progress and failures; polled for whether to cancel.
 */
package torn.omea.net;

public interface LargeTransferMonitor
{
	public boolean askForCancel();
	public void transferProgress( long transferred );
	public void sourceFailed( Throwable error );
	public void targetFailed( Throwable error );
}
