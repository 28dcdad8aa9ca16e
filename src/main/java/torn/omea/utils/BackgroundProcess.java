package torn.omea.utils;

import javax.swing.SwingUtilities;

/**
 * A named thread that runs performProcess once and can be asked to cancel; the process checks
 * isCanceled and may end by throwing CanceledException.
 */
public abstract class BackgroundProcess extends TraceableThread
{
    public static class CanceledException extends Exception
    {
        static final long serialVersionUID = 1L;
    }

    /**
     * Volatile, as cancel, the process thread and the Swing thread read and write it without a
     * lock.
     */
    private volatile boolean canceled = false;

    protected BackgroundProcess( String processName )
    {
        super( processName );
        // Daemon, so a running process never keeps the JVM alive.
        setDaemon( true );
    }

    public abstract void performProcess() throws CanceledException;

    public void run()
    {
        try
        {
            // A cancellation thrown as CanceledException ends the thread quietly; other exceptions
            // leave run.
            performProcess();
        }
        catch( CanceledException e )
        {
        }
    }

    public void cancel()
    {
        // Only sets the flag; the process stops when it next checks isCanceled.
        canceled = true;
    }

    public boolean isCanceled()
    {
        return canceled;
    }

    /** Runs the code later on the Swing thread. */
    public void executeGUI_anyway( Runnable code )
    {
        SwingUtilities.invokeLater( code );
    }

    /** Runs the code later on the Swing thread, unless the process is canceled by then. */
    public void executeGUI_ifNotCancelled( final Runnable code )
    {
        SwingUtilities.invokeLater( new Runnable() {
            public void run()
            {
                // Checked when the code runs on the Swing thread, not when it was queued.
                if( !isCanceled() ) code.run();
            }
        } );
    }
}
