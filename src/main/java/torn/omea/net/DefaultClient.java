/*
 * Supplies GenericClient with socket-backed connections to the configured host and port, turning
 * setup IOExceptions into OmeaIOException. Each SocketConnection opens its socket when constructed
 * and creates its object streams lazily on the first read or write. Failed reads and writes close
 * the socket, except that listenToNoCloseOnTimeout keeps it open on a timeout. restart reopens the
 * socket and drops both streams so they are rebuilt on next use. startUsing and stopUsing record
 * an owning thread that the read and write methods check with assertions, and the authorized user
 * is guarded by a lock.
 */
package torn.omea.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.logging.Level;

import javax.net.SocketFactory;

import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaIOException;
import torn.omea.framework.errors.OmeaIOTimeoutException;
import torn.omea.utils.DebugUtils;
import torn.omea.utils.OmeaLogger;

public class DefaultClient extends GenericClient
{
    public DefaultClient( String host, int port, int maxConnections, Delegate delegate, Timeouts defaultTimeouts )
    {
        super( host, port, maxConnections, delegate, defaultTimeouts );
    }

    @Override
    protected Connection createConnection( boolean forClient ) throws OmeaException
    {
        try
        {
            // forClient only chooses the socket's performance preferences and whether keep-alive
            // is set.
            return new SocketConnection( forClient );
        }
        catch( IOException e )
        {
            throw new OmeaIOException( e );
        }
    }

    private class SocketConnection implements Connection
    {
        private Socket socket;
        private ObjectInputStream input = null;
        private ObjectOutputStream output = null;

        private final boolean isClientConnection;

        /**
         * current is the one thread allowed to read and write while the connection is in use; null
         * means either no owner or shared use started with many = true. callStack holds an
         * Exception made in startUsing, capturing that call's stack trace until stopUsing clears
         * it.
         */
        private Thread current = null;
        private Exception callStack = null;
        /**
         * A one-element array whose identity never changes, so it serves as the lock object while
         * its single slot is replaced.
         */
        private User[] authorizedUser = { null };

        public SocketConnection( boolean forClient ) throws IOException
        {
            this.isClientConnection = forClient;

            initializeSocket();
        }

        private void initializeSocket() throws IOException
        {
            // host and port come from the enclosing client.
            socket = SocketFactory.getDefault().createSocket( host, port );

            // The arguments rank connection time, latency and bandwidth: client connections weight
            // latency highest and connection time next, while other connections favour only
            // bandwidth. The socket implementation may treat these as hints only.
            if ( isClientConnection )
                socket.setPerformancePreferences( 1, 2, 0 );
            else
                socket.setPerformancePreferences( 0, 0, 1 );

            if( !isClientConnection )
            {
                socket.setKeepAlive( true );
            }
        }

        public void setListenTimeout( TimePeriod timeout ) throws OmeaIOException
        {
            long timeoutMiliseconds;
            if( timeout.isEmpty() ) // treat empty as infinity
            {
                timeoutMiliseconds = 0;
            }
            else
            {
                timeoutMiliseconds = timeout.getMiliseconds();

                if ( timeoutMiliseconds <= 0 )
                {
                    // A non-empty period must not become 0, which the socket would treat as no timeout.
                    timeoutMiliseconds = 1;
                }
            }

            try
            {
                // setSoTimeout takes an int, so larger values are clamped, e.g. 3,000,000,000 ms
                // becomes 2,147,483,647 ms.
                socket.setSoTimeout( timeoutMiliseconds > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)timeoutMiliseconds );
            }
            catch( SocketException e )
            {
                throw new OmeaIOException( e );
            }
        }

        public TimePeriod getListenTimeout() throws OmeaIOException
        {
            try
            {
                int timeoutMiliseconds = socket.getSoTimeout();

                // The socket's 0 (no timeout) comes back as an empty TimePeriod, matching
                // setListenTimeout; a non-empty period never reads back as 0 because it was raised
                // to at least 1.
                return timeoutMiliseconds == 0 ? new TimePeriod() : new TimePeriod( timeoutMiliseconds );
            }
            catch( SocketException e )
            {
                throw new OmeaIOException( e );
            }
        }

        public Object listenTo() throws OmeaIOException
        {
            // Only the owner set by startUsing may read, or any thread when there is no owner.
            assert current == null || current == Thread.currentThread();

            if ( input == null )
            {
                try
                {
                    // Creating an ObjectInputStream reads the stream header, so the first read
                    // blocks until the peer has created its ObjectOutputStream and flushed the
                    // header.
                    input = new ObjectInputStream( new BufferedInputStream( socket.getInputStream() ) );
                }
                catch ( IOException e )
                {
                    throw new OmeaIOException( e );
                }
            }

            try
            {
                return input.readObject();
            }
            catch ( SocketTimeoutException e )
            {
                // A timeout closes the socket, so isRunning turns false afterwards; callers that
                // want to keep waiting use listenToNoCloseOnTimeout.
                tryFinish();

                throw new OmeaIOTimeoutException( e );
            }
            catch ( Exception e )
            {
                tryFinish();

                throw new OmeaIOException( e );
            }
        }

        public void tryFinish()
        {
            // Returning early on an already closed socket lets failures and restart call this
            // repeatedly.
            if ( socket.isClosed() ) return;

            try
            {
                socket.close();
            }
            catch( IOException e )
            {
                // A failing close is only logged when debug output is on; otherwise it is dropped.
                if (DebugUtils.isDebugEnabled())
                    OmeaLogger.getFeedbackLogger().log( Level.SEVERE, "Issue #291", e );
            }
        }

        public void restart() throws IOException
        {
            tryFinish();
            initializeSocket();

            // The old streams are bound to the closed socket's streams, so they are dropped and
            // the next listenTo or say builds new ones with fresh headers.
            input = null;
            output = null;
        }

        public Object listenToNoCloseOnTimeout() throws OmeaIOException
        {
            assert current == null || current == Thread.currentThread();

            if ( input == null )
            {
                try
                {
                    input = new ObjectInputStream( new BufferedInputStream( socket.getInputStream() ) );
                }
                catch ( IOException e )
                {
                    throw new OmeaIOException( e );
                }
            }

            try
            {
                return input.readObject();
            }
            catch ( SocketTimeoutException e )
            {
                // Unlike listenTo, a timeout leaves the socket open so the caller can read again;
                // any other failure still closes it.
                throw new OmeaIOTimeoutException( e );
            }
            catch ( Exception e )
            {
                tryFinish();
                throw new OmeaIOException( e );
            }
        }

        public boolean isRunning()
        {
            return !socket.isClosed();
        }

        public void startUsing( boolean many )
        {
            // Ownership may only start when there is no owner; with many = true current stays
            // null, so later startUsing calls and any thread pass the checks.
            assert current == null;

            current = many ? null : Thread.currentThread();
            callStack = new Exception();
        }

        public void stopUsing()
        {
            current = null;
            callStack = null;
        }

        public void setAuthorizedUser( User user )
        {
            synchronized ( authorizedUser )
            {
                authorizedUser[0] = user;
            }
        }

        public User getAuthorizedUser()
        {
            synchronized ( authorizedUser )
            {
                return authorizedUser[0];
            }
        }

        public void say( Object msg ) throws OmeaIOException
        {
            assert current == null || current == Thread.currentThread();

            if ( output == null )
            {
                try
                {
                    // Creating the ObjectOutputStream writes the stream header that the peer's
                    // ObjectInputStream must read before its constructor returns.
                    output = new ObjectOutputStream( new BufferedOutputStream( socket.getOutputStream() ) );
                }
                catch ( IOException e )
                {
                    throw new OmeaIOException( e );
                }
            }

            try
            {
                // reset makes the stream forget objects it already wrote, so an object sent again
                // is serialized with its current state instead of as a back-reference. flush
                // pushes the buffered bytes out so the peer receives the message at once.
                output.reset();
                output.writeObject( msg );
                output.flush();
            }
            catch ( IOException e )
            {
                tryFinish();

                throw new OmeaIOException( e );
            }
        }
    }
}
