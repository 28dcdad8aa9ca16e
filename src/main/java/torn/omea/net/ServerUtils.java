/*
 * Static helpers: a service-agent wrapper that restricts calls by the caller's user class, and a
 * per-thread current user.
 */
package torn.omea.net;

import torn.omea.framework.errors.OmeaException;

public class ServerUtils
{
	private ServerUtils() { };
	
	public static ServiceAgent checkUserClass(final Class clazz, ServiceAgent agent)
	{
		assert(User.class.isAssignableFrom(clazz));
		return new DedicatedServiceAgent(agent) 
			{
				public void handleCall(Object request, Call call) throws OmeaException
				{
					// isInstance is false for null, so anonymous callers are refused too, and the
					// refusal is sent back to the client as a message rather than thrown.
					if(clazz.isInstance(call.getAuthorizedUser())) super.handleCall(request, call);
					else call.say(new OmeaException("You have no rights to request that"));
				}
			};
	}
	
	private static final ThreadLocal users = new ThreadLocal();
	
	public static void setUser(User user)
	{
		users.set(user);
	}
	
	public static User getUser()
	{
		return (User)users.get();
	}
}
