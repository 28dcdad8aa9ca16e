package torn.omea.net;

import java.io.IOException;
import java.io.OutputStream;

import torn.omea.framework.errors.OmeaIOException;

/**
 * The receiving side of a file that the peer sends with UploadFileProtocole.sendFile, telling the
 * monitor of the progress; the target is closed on every exit.
 */
public class DownloadFileProtocole
{
	private DownloadFileProtocole()
	{
	}

	/** True only when the whole file arrived and was written. */
	public static boolean receiveFile( OutputStream target, Call call, LargeTransferMonitor monitor )
	{
		long received = 0;
		boolean cancelled = false;
		try
		{
			while( true )
			{
				final Object data = call.listenTo();
				if( data instanceof byte[] )
				{
					// After a cancel, chunks still on the way are read and dropped until the
					// sender's closing marker arrives.
					if( cancelled ) continue;
					try
					{
						target.write( ( byte[] )data );
					}
					catch( IOException e )
					{
						monitor.targetFailed( e );
						// The exception is sent back in place of the byte count.
						call.say( e );
						cancelled = true;
						continue;
					}
					received += ( ( byte[] )data ).length;
					monitor.transferProgress( received );
					// Every written chunk is answered with CANCELLED or the running total. For
					// example, chunks of 4096 and 1000 bytes report 4096, then 5096.
					if( monitor.askForCancel() )
					{
						call.say( "CANCELLED" );
						cancelled = true;
					}
					else call.say( Long.valueOf( received ) );
				}
				else if( CallParts.CONFIRMATION.equals( data ) && !cancelled )
				{
					call.say( CallParts.CONFIRMATION );
					return true;
				}
				else
				{
					if( !cancelled ) call.say( "CANCELLED" );
					// CONFIRMATION or CANCELLED after our own cancel is the expected end, not a
					// source failure.
					if( !CallParts.CONFIRMATION.equals( data ) && !"CANCELLED".equals( data ) ) monitor.sourceFailed( new IOException( "Transfer broken: " + data ) );
					return false;
				}
			}
		}
		catch( OmeaIOException e )
		{
			monitor.sourceFailed( e );
			return false;
		}
		finally
		{
			try
			{
				// A close failure goes to the monitor but leaves the returned result as it was.
				target.close();
			}
			catch( IOException e )
			{
				monitor.targetFailed( e );
			}
		}
	}
}
