package torn.omea.net;

import torn.omea.framework.errors.OmeaIOException;

/**
 * One connection between client and server, on which serialized messages go both ways.
 */
public interface Call
{
	public void say( Object message ) throws OmeaIOException;
	/**
	 * Blocks for the next object from the peer, bounded by the listen timeout.
	 */
	public Object listenTo() throws OmeaIOException;
	public void setListenTimeout( TimePeriod timeout ) throws OmeaIOException;
	public TimePeriod getListenTimeout() throws OmeaIOException;
	public User getAuthorizedUser();
}
