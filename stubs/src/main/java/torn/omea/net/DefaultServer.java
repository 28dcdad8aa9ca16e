/*
 * Stand-in for the portal server (not part of the designer): the server side of the designer's
 * object protocol over a socket (the designer itself only runs its client, DefaultClient).
 */
package torn.omea.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaIOException;
import torn.omea.framework.errors.OmeaIOTimeoutException;

/**
 * GenericServer over sockets of this machine (the loopback address), Java serialization both
 * ways: the counterpart of DefaultClient. Port 0 takes a free port (see getLocalPort).
 */
public class DefaultServer extends GenericServer
{
    private ServerSocket serverSocket;

    public DefaultServer( int port, Delegate delegate ) throws OmeaException
    {
        super( port, delegate );
    }

    public int getLocalPort()
    {
        return serverSocket.getLocalPort();
    }

    protected void initializeServer() throws OmeaException
    {
        try
        {
            serverSocket = new ServerSocket( port, 50, InetAddress.getLoopbackAddress() );
        }
        catch( IOException e )
        {
            throw new OmeaIOException( e );
        }
    }

    protected void shutdownServer()
    {
        try
        {
            serverSocket.close();
        }
        catch( IOException ignored )
        {
        }
    }

    protected ServerConnection acceptCall() throws OmeaException
    {
        try
        {
            return new SocketConnection( serverSocket.accept() );
        }
        catch( IOException e )
        {
            throw new OmeaIOException( e );
        }
    }

    private class SocketConnection extends ServerConnection
    {
        private final Socket socket;
        private ObjectInputStream input;
        private ObjectOutputStream output;

        SocketConnection( Socket socket )
        {
            this.socket = socket;
        }

        public void close()
        {
            super.close();
            try
            {
                socket.close();
            }
            catch( IOException ignored )
            {
            }
        }

        public synchronized void say( Object message ) throws OmeaIOException
        {
            try
            {
                if( output == null ) output = new ObjectOutputStream( new BufferedOutputStream( socket.getOutputStream() ) );
                output.reset();
                output.writeObject( message );
                output.flush();
            }
            catch( IOException e )
            {
                close();
                throw new OmeaIOException( e );
            }
        }

        public Object listenTo() throws OmeaIOException
        {
            try
            {
                if( input == null ) input = new ObjectInputStream( new BufferedInputStream( socket.getInputStream() ) );
                return input.readObject();
            }
            catch( SocketTimeoutException e )
            {
                close();
                throw new OmeaIOTimeoutException( e );
            }
            catch( IOException | ClassNotFoundException e )
            {
                close();
                throw new OmeaIOException( e );
            }
        }

        public void setListenTimeout( TimePeriod timeout ) throws OmeaIOException
        {
            try
            {
                socket.setSoTimeout( timeout.isEmpty() ? 0 : ( int )Math.max( 1, Math.min( Integer.MAX_VALUE, timeout.getMiliseconds() ) ) );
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
                final int timeout = socket.getSoTimeout();
                return timeout == 0 ? new TimePeriod() : new TimePeriod( timeout );
            }
            catch( SocketException e )
            {
                throw new OmeaIOException( e );
            }
        }
    }
}
