package torn.omea.net;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Level;

import torn.omea.framework.errors.OmeaErrors;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaIOException;
import torn.omea.utils.JavaUtils;
import torn.omea.utils.OmeaLogger;
import torn.omea.utils.Threads;
import torn.omea.utils.TraceableThread;

/**
 * Generic server handling function. Server connection is handled in 
 * <code>ServerConnection</code>, which has to be implemented by subclasses.
 * 
 * <p>As the connection itself is implemented in an abstract manner (so no
 * Socket class exists) class naming common for socket handling can be rather
 * misleading and sometimes "creative".
 */
public abstract class GenericServer implements Server
{
// records and their methods ---------------------------------------------------------------------

	/**
	 * Call performed by server. It can handle only one call at a time.
	 */
	protected abstract class ServerConnection implements Call
	{
		public void open() throws OmeaIOException
		{
			synchronized(openConnections) { openConnections.add(this); }			
		}
		public void close()
		{
			synchronized(openConnections) { openConnections.remove(this); }
		}

		
		private User authorizedUser = null;
		public User getAuthorizedUser() { return authorizedUser; }
		public void setAuthorizedUser(User authorizedUser) { this.authorizedUser = authorizedUser; }

		/** Service used in previous interaction */
		private String service = null;
		/**
		 * Sends message to client, addressing a given service. The service name is
		 * sent only when it differs from the one used previously; a change of an
		 * already set service is announced first.
		 */
		public void say(String service, Object message) throws OmeaException
		{
			// Service names are compared allowing null, so the first message always sends its
			// service name once.
			if(JavaUtils.neq(this.service, service))
			{
				// A change is announced only after some service was used; the first service is
				// sent without it.
				if(this.service!=null) say(CallParts.SERVICE_CHANGE);
				this.say(service);
				this.service = service;
			}
			this.say(message);
		}
	}


	private final LinkedList openConnections = new LinkedList();

// maintained services ---------------------------------------------------------------------------

	private final HashMap services = new HashMap();

	/**
	 * Sets a given service provider for a given service name. Service provider is responsible for
	 * any communication with clients on a given service.
	 */
	public void setServiceProvider(String service, ServiceAgent serviceAgent)
	{
		services.put(service, serviceAgent); 
	}

	public ServiceAgent getServiceProvider(String service)
	{
		return (ServiceAgent)services.get(service);
	}

// management ------------------------------------------------------------------------------------

	/*
	 * Is server closed?
	 */
	private final boolean[] isShutdown = new boolean[] { false };
    /**
     * Reads the server flag under its lock, as both listener and processing threads check it.
     */
    private boolean isShutdownGet()
    {
		synchronized(isShutdown) { return isShutdown[0]; }
    }
    /**
     * Returns the old value, so exactly one caller of shutdown sees false and goes on.
     */
    private boolean isShutdownGetAndSet(boolean newValue)
    {
		synchronized(isShutdown)
	    {
		    boolean oldOne = isShutdown[0];
		    isShutdown[0] = newValue;
		    return oldOne;
	    }
    }


// lifecycle -------------------------------------------------------------------------------------

    protected final int port;

	private static final int CLIENT_CONFIRMATION_TIMEOUT = 10000;
	private static final int SERVER_CONNECTION_TIMEOUT = 600000;

	/**
	 * Standard server. It has to be initialized by server implementation. If
	 * initialization fails server is incorrect and can't be used.
	 * @param port Command port
	 * @throws OmeaException if server initialization fails
	 */
	protected GenericServer(int port, Delegate delegate) throws OmeaException
	{
		this.delegate = delegate;
		this.port = port;
		
		initializeServer();
		Threads.startAsynchronous(
			"Server listener, port: "+port,
			true,
			new ServerThread()
		);
	}


	/**
	 * This code is called during server shutdown. When it returns,
	 * server should be completely and finally shut down.
	 */
	protected abstract void shutdownServer();

	protected abstract void initializeServer() throws OmeaException;

	protected abstract ServerConnection acceptCall() throws OmeaException;

	/**
	 * The loop listening for incoming calls, and assigning them to processing threads.
	 * Errors raised after shutdown end the loop silently.
	 */
	class ServerThread implements Runnable
	{
		public void run()
		{
			while(!isShutdownGet())
			{
				try	 	
				{ 
					new ServerConnectionThread(acceptCall()).start(); 
				}
				catch(OmeaException ex) 
				{ 
					// An accept failure after shutdown is expected from closing the server, so the
					// loop ends quietly.
					if(isShutdownGet()) return;
					printIfNotCommon(ex);
				}
			}
		}
	}

	public void shutdown()
	{
		dispatcher.shutdown();
		// The dispatcher is told to stop before the flag is set, so a second call still queues a
		// shutdown task before this exception is thrown.
		if(isShutdownGetAndSet(true)) throw new RuntimeException("Server is already closed");
		this.shutdownServer();
		while(true)
		{
			ServerConnection connection = null;
			// The first connection is taken under the lock but closed outside it, since close()
			// takes the same lock to remove itself; the loop ends only when every close() has
			// emptied the list.
			synchronized(openConnections) { if(!openConnections.isEmpty()) connection = (ServerConnection)openConnections.getFirst(); }
			if(connection==null) break;
			connection.close();
		}
	}

	public int getCallCount()
	{
		synchronized(openConnections) { return openConnections.size(); }
	}

// executing calls -------------------------------------------------------------------------------

	class ServerConnectionThread extends TraceableThread
	{
		ServerConnectionThread(ServerConnection connection)
		{
			super("Server process, port: "+port);
			this.setDaemon(true);
			this.connection = connection;
		}
		private final ServerConnection connection;
		public void run()
		{
			User caller;
			try
			{
				connection.open();
				// A null user means an anonymous caller; it is sent back to the client before any
				// request is read.
				caller = delegate.performAuthorization(connection);
				connection.say(caller);
				connection.setAuthorizedUser(caller);
				// Stores the caller per thread, so service code on this thread can read it through
				// ServerUtils.getUser.
				ServerUtils.setUser(caller);
			}
			catch(OmeaException ex)
			{
				ex.printStackTrace();
				// The error is passed to the client on a best-effort basis; a failure to send it
				// is ignored since the connection closes anyway.
				try { connection.say(ex); } catch(OmeaException ex2) { };
				connection.close();
				return;
			}
				
			try
			{
				this.setName((caller!=null) ?
					"Server process, user: "+caller.toString()+", port: "+port :
					"Server process, anonymous user, port: "+port
				);
			
				while(true)
				{
					if(isShutdownGet())
					{
						connection.close();
						return;
					}
					Object recipient = connection.listenTo();
					// This can be sent only when entering dispatcher !
					if(CallParts.SWITCH_TO_LISTENING.equals(recipient))
					{
						connection.say(CallParts.CONFIRMATION);
						dispatcher.putConnection(connection, caller);
						// From here a silent client is cut off after 600000 ms, that is ten
						// minutes; it keeps the connection alive with KEEP_ALIVE.
						connection.setListenTimeout(new TimePeriod(SERVER_CONNECTION_TIMEOUT));
						do
						{
							recipient = connection.listenTo();
							if(CallParts.CONFIRMATION.equals(recipient)) dispatcher.confirmationGot(connection);
							else if(CallParts.KEEP_ALIVE.equals(recipient)) { connection.say(CallParts.CONFIRMATION); }
							else throw new OmeaException("Internal error: "+recipient);
						}
						while(true);
					}
					// A null agent is allowed here; the error is raised only if a request for the
					// unknown service arrives.
					ServiceAgent agent = (ServiceAgent)services.get(recipient);
					connection.setListenTimeout(new TimePeriod(SERVER_CONNECTION_TIMEOUT));
					do
					{
						recipient = connection.listenTo();
						// A service change leaves this loop, and the next message read names the
						// new service.
						if(CallParts.SERVICE_CHANGE.equals(recipient)) break;
						
						// Unknown service is reported only when a request for it arrives
						if(agent==null) throw OmeaErrors.unknownService((String)recipient);
						agent.handleCall(recipient, connection);
					}
					while(true);
				}
			}
			catch(Throwable ex)
			{
				connection.close();
				ex.printStackTrace();
				printIfNotCommon(ex);
				return;
			}
		}
	}
	
// subscription handling -------------------------------------------------------------------------

	private void fireSubscriptionRequest(User user)
	{
		for(Iterator what=services.values().iterator();what.hasNext();)
			((ServiceAgent)what.next()).addNotificationListener(user);
	}

	private void fireSubscriptionCancelled(User user)
	{
		for(Iterator what=services.values().iterator();what.hasNext();)
			((ServiceAgent)what.next()).removeNotificationListener(user);
	}

// executing dispatch ----------------------------------------------------------------------------

	private final ServerDispatcher dispatcher = new ServerDispatcher();
		
	private class ServerDispatcher extends TraceableThread
	{
		public ServerDispatcher()
		{
			super("Server dispatcher, port: "+port);
			this.setDaemon(true);
			this.start();
		}

		// All managements should be synchronized and all operations inside the tasks. Ant operations
		// which do not imply task processing, and are therefore locking thread should be neither.
		private final HashMap/*<User, ServerConnection|LinkedList<ServerConnection>>*/ connectionsByUsers = new HashMap();
		private final LinkedList anonymousConnections = new LinkedList();
		
		private abstract class Task
		{
			// taskRejected should notify waiting thread. If not it possibly can block it,
			// as its ignored anyway !
			public void taskRejected() {}
			public abstract void performTask();
		}
		
		private final LinkedList/*<Task>*/ tasksToExecute = new LinkedList();
		private boolean isShutdown = false;
		
		public void run()
		{
			try
			{
				while(true)
				{
					try
					{
						Task task;
						synchronized(tasksToExecute)
						{
							// On shutdown every queued task is rejected instead of run, so callers
							// blocked in sendToUser get a server shutdown error rather than
							// waiting forever.
							if(isShutdown)
							{
								for(Iterator what=tasksToExecute.iterator();what.hasNext();)
									((Task)what.next()).taskRejected();
								return;
							}
							if(tasksToExecute.isEmpty())
							{
								// An interrupt or a notify only restarts the loop; the shutdown
								// and empty checks are made again before a task is taken.
								try { tasksToExecute.wait(); } catch(InterruptedException ex) { }
								continue;
							}
							task = (Task)tasksToExecute.removeFirst();
						}
						if(task!=null) task.performTask();
					}
					catch(Throwable ex)
					{
						OmeaLogger.getLogger("torn.omea.net").log(Level.SEVERE, "Followed error occured during task processing", ex);
					}
				}
			}
			finally
			{
				OmeaLogger.getLogger("torn.omea.net").log(Level.FINE, "Shutdown server message dispatcher");
			}
		}
			
		private void putTask(Task code)
		{
			// Once the server flag is set, no new task is queued; rejected tasks must release any
			// thread waiting on them.
			if(isShutdownGet()) { code.taskRejected(); return; }
		
			// A task posted from the dispatcher thread itself runs at once, because queuing it
			// would make that thread wait on its own work.
			if(Thread.currentThread()!=this)
			{
				synchronized(tasksToExecute)
				{ 
					if(!isShutdown)
					{
						tasksToExecute.addLast(code);	
						tasksToExecute.notifyAll();
					}
					else code.taskRejected();
				}
			}
			else code.performTask();
		}

		
		public void shutdown()
		{
			putTask(new Task()
			{
				public void taskRejected()
				{
					// This task is only queued by shutdown, which the server calls once, so a
					// rejection is not expected here.
					assert(false);
				}
				public void performTask()
				{
					synchronized(tasksToExecute)
					{
						assert(isShutdown == false);
						isShutdown = true;
					}
					// Each user is removed and its subscriptions cancelled while connections
					// close, so services stop notifying them.
					for(Iterator what = connectionsByUsers.entrySet().iterator();
					    what.hasNext();)
					{
						HashMap.Entry entry = (HashMap.Entry)what.next();
						Object connection = entry.getValue();
						if(connection instanceof LinkedList)
						{
							for(Iterator others = ((LinkedList)connection).iterator(); others.hasNext();)
								((ServerConnection)others.next()).close();
							((LinkedList)connection).clear();
						}
						else ((ServerConnection)connection).close();
						what.remove();
						fireSubscriptionCancelled((User)entry.getKey());
					}
					connectionsByUsers.clear();
					for(Iterator what=anonymousConnections.iterator(); what.hasNext();)
						((ServerConnection)what.next()).close();
					anonymousConnections.clear();
				}
			});
		}
		
// managing broadcasts ----------------------------------------------------------------------------
		
		private final HashSet confirmedConnections = new HashSet();
		public void confirmationGot(ServerConnection connection)
		{
			synchronized(confirmedConnections)
			{
				confirmedConnections.add(connection);
				confirmedConnections.notifyAll();
			}
		}
		
		private void waitForConfirmation(ServerConnection connection, int miliseconds) throws OmeaIOException
		{
			// The deadline is fixed once, so waking early or on an interrupt waits only for the
			// time left; with 10000 ms and 4000 already gone, the next wait is 6000 ms.
			long deadline = System.currentTimeMillis() + miliseconds;
			while(true)
			{
				synchronized(confirmedConnections)
				{
					// A confirmation is used up when seen, so each one answers exactly one
					// message.
					if (confirmedConnections.remove(connection)) return;
					try
					{
						long milisecondsLeft = deadline - System.currentTimeMillis();
                        if(milisecondsLeft<=0)
                            throw new OmeaIOException("Message receive have not been confirmed");
                        confirmedConnections.wait(milisecondsLeft);
					}
					catch(InterruptedException irq) { }
				}
			}
		}

		/**
		 * Only logs a leftover confirmation; a stale one would let the next waitForConfirmation
		 * return before the client confirms that message.
		 */
		private void assertNoConfirmation(ServerConnection connection)
		{
			synchronized(confirmedConnections)
			{
				// All that jazz should check, if there is something wrong, only if this method
				// isn't called in a wrong place, so exiting and logging error is enough here.
                if(confirmedConnections.contains(connection))
					OmeaLogger.getLogger("torn.omea.net").log(Level.WARNING, "There is already confirmation for connection");
			}
		}
		
		public void broadcastToAll(final String service, final Object message, final BroadcastHandler handler)
		{
			putTask(new Task()
			{
				public void taskRejected()
				{
					OmeaLogger.getLogger("torn.omea.net").log(Level.WARNING, "Message broadcast request rejected"); 
				}
				public void performTask()
				{
					// Anonymous connections that fail are closed and dropped; no subscription is
					// cancelled for them since they have no user.
					if(handler.sendToAnonymous(message))
					for(Iterator what=anonymousConnections.iterator(); what.hasNext();)
					{
						final ServerConnection connection = (ServerConnection)what.next();
						try	
						{ 
							assertNoConfirmation(connection);
							connection.say(service, new Object[] { message }); 
							waitForConfirmation(connection, CLIENT_CONFIRMATION_TIMEOUT);
						}
						catch(OmeaException ex)
						{
							connection.close();
							what.remove();
							printIfNotCommon(ex);
						}
					}
					for(Iterator what=connectionsByUsers.entrySet().iterator(); what.hasNext();)
					{
						final HashMap.Entry entry = (HashMap.Entry)what.next();
						final User user = (User)entry.getKey();
						if(!handler.sendToUser(user, message)) continue;
						final Object connection = entry.getValue();
						if(connection instanceof LinkedList)
						{
							for(Iterator cwhat=((LinkedList)connection).iterator(); cwhat.hasNext();)
							{
								final ServerConnection _connection = (ServerConnection)cwhat.next();
								// All that jazz should check, if there is something wrong, only if this method
                                // isn't called in a wrong place, so exiting and logging error is enough here.
								assertNoConfirmation(_connection);
								try
								{
									_connection.say(service, new Object[] { message});
									waitForConfirmation(_connection, CLIENT_CONFIRMATION_TIMEOUT);
								}
								catch(OmeaException utx)
								{
									OmeaLogger.getLogger("torn.omea.net").log(Level.SEVERE,
										"Communication with user "+user+" corrupted. Closing onnection "+_connection.hashCode()
									, utx);
									_connection.close();
									cwhat.remove();
								}
							}
							// When a user's last connection fails, the entry is removed and
							// services are told to drop the user.
							if(((Collection)connection).isEmpty()) { what.remove(); fireSubscriptionCancelled(user); }
						}
						else
						{
							final ServerConnection _connection = (ServerConnection)connection;
							assertNoConfirmation(_connection);
							try
							{
								_connection.say(service, new Object[] { message });
								waitForConfirmation(_connection, CLIENT_CONFIRMATION_TIMEOUT);
							}
							catch(OmeaException ex2)
							{
								OmeaLogger.getLogger("torn.omea.net").log(Level.SEVERE,
									"Communication with user "+user+" corrupted. Closing onnection "+_connection.hashCode() 
								);
								_connection.close();
								what.remove();
								fireSubscriptionCancelled(user);
							}
						}
					}
				}
			});
		}

		public void sendToUser(final String service, final User user, final Object message) throws OmeaException
		{
			if(user==null) throw new NullPointerException("User cannot be null");
			// Holds null until the task finishes, then "OK" or an OmeaException; the caller blocks
			// on this array until it is set.
			final Object[] result = new Object[] { null };
			putTask(new Task()
			{
				public void taskRejected()
				{
					synchronized(result)
					{
						result[0] = OmeaErrors.serverShutdown();
						result.notifyAll();
					}
				}
				public void performTask()
				{
					// Sending stops at the first failing connection of a user, so later
					// connections in the list do not get the message.
					final Object connection = connectionsByUsers.get(user);
					if(connection==null)
					{
						synchronized(result) { result[0] = OmeaErrors.noSuchUser(user); result.notifyAll(); }
						return;
					}
					if(connection instanceof LinkedList)
					{
						for(Iterator what=((LinkedList)connection).iterator(); what.hasNext();)
						{
							final ServerConnection _connection = (ServerConnection)what.next();
							assertNoConfirmation(_connection);
							try
							{
								_connection.say(service, new Object[] { message });
								waitForConfirmation(_connection, CLIENT_CONFIRMATION_TIMEOUT);
							}
							catch(OmeaException ux)
							{
								OmeaLogger.getLogger("torn.omea.net").log(Level.FINE,
									"Communication with user "+user+" corrupted. Closing onnection "+_connection.hashCode()
								);
								_connection.close();
								what.remove();
								synchronized(result) { result[0] = ux; result.notifyAll(); }
								return;
							}
						}
						// An empty list after failures means the user has no live connection left,
						// which is reported as no such user.
						if(((Collection)connection).isEmpty())
						{
							connectionsByUsers.remove(user);
							fireSubscriptionCancelled(user);
							synchronized(result) { result[0] = OmeaErrors.noSuchUser(user); result.notifyAll(); }
							return;
						}
					}
					else
					{
						final ServerConnection _connection = (ServerConnection)connection;
						assertNoConfirmation(_connection);
						try
						{
							_connection.say(service, new Object[] { message });
							waitForConfirmation(_connection, CLIENT_CONFIRMATION_TIMEOUT);
						}
						catch(OmeaException ux)
						{
							OmeaLogger.getLogger("torn.omea.net").log(Level.FINE,
								"Communication with user "+user+" corrupted. Closing onnection "+_connection.hashCode()
							);
							_connection.close();
							connectionsByUsers.remove(user);
							fireSubscriptionCancelled(user);
							synchronized(result) { result[0] = ux; result.notifyAll(); }
							return;
						}
					}
					synchronized(result) { result[0] = "OK"; result.notifyAll(); }
				}
			});
			// Waits until the task or its rejection sets a result; an interrupt only repeats the
			// wait.
			while(true)
			{
				synchronized(result)
				{ 
					if(result[0]==null) 
						try { result.wait(); } catch(InterruptedException irq) { };
					if(result[0] instanceof OmeaException) throw (OmeaException)result[0];
					if(result[0]!=null) return;
				}
			}
		}
		
		public void putConnection(final ServerConnection connection, final User user)
		{
			putTask(new Task()
			{
				public void performTask()
				{
					if(user==null) anonymousConnections.add(connection);
					else
					{
						// The first connection is stored alone; a second turns the entry into a
						// list holding both, so 1 connection gives a ServerConnection and 2 or
						// more give a LinkedList.
						Object connections = connectionsByUsers.get(user);
						if(connections instanceof LinkedList) ((Collection)connections).add(connection);
						else if(connections!=null)
						{
							LinkedList _connections = new LinkedList();
							_connections.add(connections);
							_connections.add(connection);
							connectionsByUsers.put(user, _connections);
						}
						else connectionsByUsers.put(user, connection);
						// Services are asked to add the listener on every connection of the user,
						// not only the first.
						fireSubscriptionRequest(user);
					}
				}
			});
		}
	}

	public boolean isUserListening(User user)
	{
		// Reads the dispatcher map outside its thread, so the answer may already be out of date.
		return !isShutdownGet() && (dispatcher.connectionsByUsers.containsKey(user));
	}

	/**
	 * Broadcasts message to all subscribers. Sending and timeouts are managed from within 
	 * single dispatch thread.
	 */
	public void dispatchMessage(String service, Object message, BroadcastHandler handler)
	{
		dispatcher.broadcastToAll(service, message, handler);
	}
	
	/**
	 * Send message to client from single service provider. I connection does't work
	 * it will throw an exception, both during sending and listening.
	 */
	public void sendToUser(String service, User user, Object message) throws OmeaException
	{
		dispatcher.sendToUser(service, user, message);

	}


	public void enableStandardUtilities()
	{
		setServiceProvider("/std", new ServiceAgent()
		{
			public void handleCall(Object request, Call call) throws OmeaIOException
			{
				// Requests other than PING and TIME get no reply.
				if("PING".equals(request)) call.say("PING");
				else if("TIME".equals(request)) call.say(new Date());
			}
			public void addNotificationListener(User user) { }
			public void removeNotificationListener(User user) { }
		});
	}


// exception handling ----------------------------------------------------------------------------

	public static void printIfNotCommon(Throwable ex)
	{
	}



	/**
	 * Delegate performs authorization of a given user. Server issues no other commands (So a command
	 * from non-authorized use can be a problem).
	 */
	public static interface Delegate
	{
		/**
		 * Performs handshake with a given user, and detects it. Returns the
		 * authorized user, or null for an anonymous one.
		 */
		public User performAuthorization(Call connection) throws OmeaException;
	}

	private final Delegate delegate;

}
