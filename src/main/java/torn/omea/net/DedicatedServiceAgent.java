/*
 * A ServiceAgent that forwards each of its three calls unchanged to the agent given at
 * construction, and keeps no state of its own besides that agent.
 */
package torn.omea.net;

import torn.omea.framework.errors.OmeaException;

/**
 * Passes everything to another agent; subclasses put their checks in front.
 */
public class DedicatedServiceAgent implements ServiceAgent
{
	private final ServiceAgent agent;

	public DedicatedServiceAgent( ServiceAgent agent )
	{
		this.agent = agent;
	}

	public void handleCall( Object request, Call call ) throws OmeaException
	{
		agent.handleCall( request, call );
	}

	public void addNotificationListener( User user )
	{
		agent.addNotificationListener( user );
	}

	public void removeNotificationListener( User user )
	{
		agent.removeNotificationListener( user );
	}
}
