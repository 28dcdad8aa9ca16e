/*
 * Keeps a bounded pool of authorized connections to one host and port and hands them out as calls.
 * It can also run a background thread that holds one extra connection open to receive pushed
 * notifications. The pool is a priority queue of tokens, each either an idle live connection or a
 * placeholder slot. A caller takes a token in newCall, reuses it or opens a connection through
 * getCall, and gives a token back in finishCall. Each connection is authorized through the
 * Delegate and told which service its following messages are for. Shutdown nulls the queue under
 * the client monitor, which the pool methods and the listener thread check, and then closes every
 * connection it collected.
 */
package torn.omea.net;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import torn.omea.framework.errors.OmeaErrors;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaIOException;
import torn.omea.framework.errors.OmeaIOTimeoutException;
import torn.omea.utils.DebugUtils;
import torn.omea.utils.OmeaLogger;
import torn.omea.utils.TraceableThread;

/**
 * Subclasses supply only createConnection; pooling, authorization, service switching and the
 * notification listener are all handled here.
 */
public abstract class GenericClient implements Client {
  protected final String host;
  protected final int port;

  /**
   * maxConnections caps only pooled call connections; the listening session is opened by
   * createConnection(false) without taking a token.
   */
  public GenericClient(String host, int port, int maxConnections, Delegate delegate, Timeouts timeouts) {
    this.host = host;
    this.port = port;
    this.maxConnections = maxConnections;
    this.delegate = delegate;
    this.timeouts = timeouts;

    // freeConnections and busyConnections are not final and are otherwise read under this monitor,
    // so they are set under it as well. createQueue reads maxConnections, which must already be
    // assigned above.
    synchronized (this) {
      freeConnections = createQueue();
      busyConnections = new ArrayList(this.maxConnections);
    }
  }

  /**
   * forCall is true for pooled calls and false for the notification session. A thrown
   * OmeaException makes getCall give its slot token back before rethrowing.
   */
  protected abstract Connection createConnection(boolean forCall) throws OmeaException;

  private final int maxConnections;


  protected final Delegate delegate;
  private final Timeouts timeouts;


  /**
   * Null means the client has been shut down; every method that hands out or returns tokens tests
   * this under the monitor.
   */
  private java.util.concurrent.BlockingQueue freeConnections;
  /**
   * Connections handed out and not yet finished, kept so that shutdown can close them.
   */
  private ArrayList busyConnections;

  private java.util.concurrent.BlockingQueue createQueue() {
    final java.util.concurrent.BlockingQueue freeConnections;
    // existing connections are handed out before empty slots
    freeConnections = new java.util.concurrent.PriorityBlockingQueue(maxConnections, new Comparator() {
      public int compare(Object o1, Object o2) {
        // A Call ranks 0 and EMPTY_SLOT ranks 1, so poll yields any idle connection before a slot;
        // Calls are not ordered among themselves.
        final int v1 = o1 instanceof Call ? 0 : 1;
        final int v2 = o2 instanceof Call ? 0 : 1;
        return v1 - v2;
      }
    });
    // Free tokens plus busy connections always total maxConnections. With 3, three newCall calls
    // take all tokens and a fourth waits until finishCall offers one back.
    for (int i=0;i<maxConnections;i++) freeConnections.offer(EMPTY_SLOT);
    return freeConnections;
  }

  /**
   * Returns the caller's token. A connection that is still running goes back for reuse; a dead one
   * is replaced by a slot, so capacity is kept.
   */
  public synchronized void finishCall(Call connection) {
    ((Connection)connection).stopUsing();
    busyConnections.remove(connection);
    // After shutdown nothing is returned and the connection is left for shutdown, which already
    // collected it from busyConnections.
    if (freeConnections != null) {
      freeConnections.offer(((Connection)connection).isRunning() ? connection : EMPTY_SLOT);
    }
  }

  /**
   * Only its identity matters; the queue and getCall tell it apart from connections with
   * instanceof, never by its text.
   */
  private static final Object EMPTY_SLOT = "EMPTY_SLOT";

  public void restartCall(Call connection) throws OmeaException {
    synchronized (this) {
      if (freeConnections == null) throw OmeaErrors.connectionShutdown();
    }

    try {
      ((Connection)connection).restart();
      
      // Dropping the record makes handleServiceChange treat the restarted connection as fresh, so
      // it resends the service name without a SERVICE_CHANGE marker.
      final String lastService = (String)services.remove(connection);
      // The delegate writes the authorization request; the reply must be a User, read under the
      // longer authorization timeout before the default timeout is restored.
      connection.setListenTimeout(timeouts.authorizationTimeout());
      delegate.authorization(connection);
      ((Connection)connection).setAuthorizedUser((User)CallParts.listenForResultOrError(connection));
      connection.setListenTimeout(timeouts.defaultTimeout());

      if (lastService != null) handleServiceChange(connection, lastService);
    }
    catch (IOException e) {
      throw new OmeaIOException(e);
    }
  }

  private synchronized java.util.concurrent.BlockingQueue getFreeConnectionsQueue() throws OmeaException {
    if (freeConnections == null) throw OmeaErrors.connectionShutdown();
    return freeConnections;
  }

  /**
   * The overloads fill in timeouts.waitingForFreeCall() for the wait and false for
   * allowManyThreads.
   */
  public Call newCall(String messageDecoderId, boolean allowManyThreads) throws OmeaException {
    return newCall(messageDecoderId, timeouts.waitingForFreeCall(), allowManyThreads);
  }

  public Call newCall(String messageDecoderId, TimePeriod waitTimeForFreeCall) throws OmeaException {
    return newCall(messageDecoderId, waitTimeForFreeCall, false);
  }

  public Call newCall(String messageDecoderId) throws OmeaException {
    return newCall(messageDecoderId, timeouts.waitingForFreeCall(), false);
  }

  /**
   * Blocks until a token is free, then turns it into an authorized call set to messageDecoderId.
   * It throws if the client is shut down or the wait expires.
   */
  public Call newCall(String messageDecoderId, TimePeriod waitTimeForFreeCall, boolean allowManyThreads) throws OmeaException {
    while (true) {
      try {
        // The wait time is converted to milliseconds; a null result means no slot or
        // connection was freed within it.
        final Object possiblyConnection = getFreeConnectionsQueue().poll(waitTimeForFreeCall.getMiliseconds(), TimeUnit.MILLISECONDS);
        if (possiblyConnection == null) throw OmeaErrors.waitingForFreeCallTimeout();

        // getCall returns the token itself on failure, so a failed call never shrinks the pool.
        return getCall(possiblyConnection, messageDecoderId, allowManyThreads);
      }
      catch (InterruptedException e) {
        if (DebugUtils.isDebugEnabled()) {
          OmeaLogger.getFeedbackLogger().log(Level.SEVERE, "Should not happen", e);
        }
        // An interrupt is swallowed and the wait restarts with the full wait time; the shutdown
        // check runs again on each pass.
        continue;   // be paranoic
      }

    }
  }

  /**
   * Last service name sent on each connection, so a reused connection is told only when the
   * service differs.
   */
  private final ConcurrentHashMap services = new ConcurrentHashMap();//Map(Call,String)

  private void handleServiceChange(Call connection, String messageDecoderId) throws OmeaException {
    final String lastService = (String)services.get(connection);

    // If a connection last served "/a" and now needs "/b", it sends SERVICE_CHANGE and then "/b".
    // A fresh connection sends just "/b", and a repeat of "/a" sends nothing.
    if (lastService == null || !lastService.equals(messageDecoderId)) {
      if (lastService != null) connection.say(CallParts.SERVICE_CHANGE);
      connection.say(messageDecoderId);
      services.put(connection, messageDecoderId);
    }
  }

  /**
   * Tries to reuse a connection token first. If that fails, or the token is a slot, it opens and
   * authorizes a new connection. On any failure it offers a slot back before rethrowing.
   */
  private Call getCall(Object possiblyConnection, String messageDecoderId, boolean allowManyThreads) throws OmeaException {
    // reuse existing connection
    if (possiblyConnection instanceof Call) {
      final Connection call = (Connection) possiblyConnection;
      try {
        // Marks the connection in use before any traffic; the catch below undoes this with
        // stopUsing.
        call.startUsing(allowManyThreads);
        call.setListenTimeout(timeouts.defaultTimeout());
        handleServiceChange(call, messageDecoderId);
        synchronized (this) {
          busyConnections.add(possiblyConnection);
        }
        return call;
      }
      catch (OmeaException e) {
        // reuse only for usable connections (this scenario may happen for closed call,
        // when specific IO or other error in call causes, that call is finished, but
        // is not closed)
        call.stopUsing();
        call.tryFinish();
        possiblyConnection = EMPTY_SLOT; // for case when the next try fails
      }
    }

    // create new connection
    Connection call;
    try {
      // Reached with possiblyConnection equal to EMPTY_SLOT, either directly or after a failed
      // reuse, so only a slot is ever given back below.
      call = createConnection(true);
    }
    catch (OmeaException e) {
      synchronized (this) {
        if (freeConnections != null) freeConnections.offer(possiblyConnection);
      }
      throw e;
    }

    // authorization
    try {
      call.startUsing(allowManyThreads);
      call.setListenTimeout(timeouts.authorizationTimeout());
      delegate.authorization(call);
      call.setAuthorizedUser((User)CallParts.listenForResultOrError(call));
      call.setListenTimeout(timeouts.defaultTimeout());
      handleServiceChange(call, messageDecoderId);
      synchronized (this) {
        busyConnections.add(call);
      }
      return call;
    }
    catch (OmeaException e) {
      // The half-built connection is closed and a slot is returned, unless shutdown happened
      // meanwhile.
      call.stopUsing();
      call.tryFinish();
      synchronized (this) {
        if (freeConnections != null) freeConnections.offer(possiblyConnection);
      }
      throw e;
    }
  }

  public synchronized boolean isOperating() {
    return freeConnections != null;
  }

  /**
   * Only one shutdown is allowed; a second call throws. Nulling the queue first stops finishCall,
   * newCall and the listener from handing out or returning tokens.
   */
  public void shutdown() {
    final ArrayList connectionsToClose = new ArrayList(maxConnections);
    synchronized (this) {
      if (freeConnections == null) throw new RuntimeException("Idiot");
      // Drains both idle connections and EMPTY_SLOT strings; the instanceof test below skips the
      // slots.
      freeConnections.drainTo(connectionsToClose);
      freeConnections = null;
      connectionsToClose.addAll(busyConnections);
      busyConnections.clear();
      if (listeningSession != null) connectionsToClose.add(listeningSession);
    }


    // Connections are closed after leaving the monitor, so other synchronized methods are not
    // blocked while each tryFinish runs.
    final int s = connectionsToClose.size();
    for (int i=0;i<s;i++) {
      final Object connection = connectionsToClose.get(i);
      if (connection instanceof Connection) {
        ((Connection)connection).tryFinish();
      }
    }
  }

  private final ConcurrentHashMap listeners = new ConcurrentHashMap();//<String(service),NotificationConsumer>
  private Connection listeningSession = null;

  public void setReaderForService(String service, NotificationConsumer listener) {
    synchronized (this) {
      final Object previous = listeners.put(service, listener);
      // Only registering the first service starts the listener thread. Later registrations are
      // seen by the running thread through the shared map.
      if (previous == null && listeners.size() == 1) new Listener();
    }
  }

  /**
   * If no session is active, it wakes the listener from its retry wait so it reconnects at once,
   * then reports the state seen after that.
   */
  public boolean isSubscriptionEnabled() {
    Thread listenerToNotify;
    synchronized (this) {
      if (listeningSession != null) return true;
      listenerToNotify = listenerThread;
    }

    // the case, when listening session throws exception
    if (listenerToNotify != null) {
      synchronized (listenerToNotify) {
        listenerToNotify.notifyAll();
      }
    }

    synchronized (this) {
      return listeningSession != null;
    }
  }

  /**
   * Set by the running Listener and cleared when it exits; isSubscriptionEnabled uses it to wake
   * the thread.
   */
  private Listener listenerThread = null;

  /**
   * Daemon thread, started by its own constructor, that keeps one listening session open and
   * reconnects whenever it is lost.
   */
  private class Listener extends TraceableThread {
    public Listener() {
      super("Service listener, port: " + GenericClient.this.port);
      setDaemon(true);
      start();
    }

    public void run() {
      synchronized (GenericClient.this) {
        listenerThread = this;
      }

      try {
        while (true) {
          synchronized (GenericClient.this) {
            if (freeConnections == null) return;
          }

          try {
            // A failure here, before any session exists, is reported by the outer catch; a failure
            // after creation closes the session in the inner catch.
            final Connection session = createConnection(false);
            try {
              session.startUsing(false);
              session.setListenTimeout(timeouts.authorizationTimeout());
              delegate.authorization(session);
              session.setAuthorizedUser((User)CallParts.listenForResultOrError(session));
              session.setListenTimeout(timeouts.defaultTimeout());
              // After authorization the session is switched to listening and must be confirmed
              // before it is published.
              session.say(CallParts.SWITCH_TO_LISTENING);
              CallParts.listenForConfirmationOrError(session);

              synchronized (GenericClient.this) {
                // Shutdown may have run during setup, and it would not have seen this session, so
                // the session is closed here.
                if (freeConnections == null) {
                  session.tryFinish();
                  return;
                }
                listeningSession = session;
              }
              delegate.subscriptionStarted();
              for (Iterator iterator = listeners.values().iterator(); iterator.hasNext();) {
                final NotificationConsumer listener = (NotificationConsumer) iterator.next();
                listener.subscriptionStarted();
              }
            }
            catch (OmeaException e) {
              if (DebugUtils.isDebugEnabled()) {
                OmeaLogger.getFeedbackLogger().log(Level.SEVERE, "Issue #291", e);
              }

              session.tryFinish();
              delegate.subscriptionFailed(e);
            }
          }
          catch (OmeaException e) {
            if (DebugUtils.isDebugEnabled()) {
              OmeaLogger.getFeedbackLogger().log(Level.SEVERE, "Issue #291", e);
            }

            delegate.subscriptionFailed(e);
          }

          final Connection session;
          synchronized (GenericClient.this) {
            session = listeningSession;
          }

          if (session != null) {
            try {
              boolean keepAliveSent = false;
              NotificationConsumer listener = null;
              while (true) {
                synchronized (GenericClient.this) {
                  if (freeConnections == null) {
                    session.tryFinish();
                    listeningSession = null;
                    return;
                  }
                }

                // The wait is listenNoMessageTimeout normally and defaultTimeout once a keep-alive
                // has been sent.
                session.setListenTimeout(keepAliveSent ? timeouts.defaultTimeout() : timeouts.listenNoMessageTimeout());
                final Object message;
                try {
                  message = session.listenToNoCloseOnTimeout();
                }
                catch (OmeaIOTimeoutException e) {
                  // After the first silent period it sends KEEP_ALIVE on the same session and
                  // waits again. A second timeout in a row ends the session through the catch
                  // below.
                  if (keepAliveSent) throw e;
                  keepAliveSent = true;
                  session.say(CallParts.KEEP_ALIVE);
                  continue;
                }
                keepAliveSent = false;

                // A String names the service for the notifications that follow it. An Object[]
                // carries one notification in element 0 and is acknowledged with CONFIRMATION even
                // if no consumer is registered for that service.
                if (CallParts.CONFIRMATION.equals(message) || CallParts.SERVICE_CHANGE.equals(message)) continue;
                if (message instanceof String) {
                  listener = (NotificationConsumer) listeners.get(message);
                }
                else if (message instanceof Object[]) {
                  session.say(CallParts.CONFIRMATION);

                  if (listener != null) listener.consumeNotification(((Object[])message)[0]);
                }
                else throw new OmeaException("Internal error: " + message);
              }
            }
            catch (OmeaException e) {
              if (DebugUtils.isDebugEnabled()) {
                OmeaLogger.getFeedbackLogger().log(Level.SEVERE, "Issue #291", e);
              }

              // The session is cleared before consumers are told, so isSubscriptionEnabled reports
              // false from here. session stays non-null, so the loop reconnects at once without
              // waiting.
              synchronized (GenericClient.this) {
                listeningSession = null;
              }
              delegate.subscriptionFailed(e);
              for (Iterator iterator = listeners.values().iterator(); iterator.hasNext();) {
                final NotificationConsumer listener = (NotificationConsumer) iterator.next();
                listener.subscriptionStopped();
              }
            }
            finally {
              session.tryFinish();
            }
          }

          // Only a failed setup waits, for listenRecallTime milliseconds on this thread object,
          // which isSubscriptionEnabled can cut short with notifyAll.
          if (session == null) {
            try {
              synchronized (this) {
                wait(timeouts.listenRecallTime().getMiliseconds());
              }
            }
            catch (InterruptedException e) {
              // An interrupt only ends the wait early; the loop re-checks shutdown and retries.
              OmeaLogger.getFeedbackLogger().log(Level.SEVERE, "Should not happen", e);
              continue;
            }
          }
        }
      }
      finally {
        synchronized (GenericClient.this) {
          listenerThread = null;
        }
      }
    }
  }

  protected interface Connection extends Call {
    void tryFinish();

    void restart() throws IOException;

    /**
     * The listener relies on the session staying usable after a timeout so it can send a
     * keep-alive on it.
     */
    Object listenToNoCloseOnTimeout() throws OmeaIOException;
    
    /**
     * Used by finishCall to decide whether the connection goes back to the pool or is replaced by
     * a slot.
     */
    boolean isRunning();

    /**
     * startUsing and stopUsing bracket each hand-out of a connection from getCall to finishCall,
     * or to a failure in getCall.
     */
    void startUsing(boolean allowManyThreads);
    void stopUsing();

    void setAuthorizedUser(User authorizedUser);
  }

  public static interface Delegate {
    void subscriptionStarted();
    void subscriptionFailed(OmeaException e);
    /**
     * Called on every new or restarted connection; whatever it sends must make the server reply
     * with a User.
     */
    void authorization(Call connection) throws OmeaException;
  }

  /**
   * Returns the round trip in milliseconds of a "/std" PING query, whose reply must echo "PING".
   */
  public int ping() throws OmeaException {
    final long clientBefore = System.currentTimeMillis();
    final Object result = CallCases.query(this, "/std", "PING").call();
    if (!"PING".equals(result)) throw new OmeaException("Internal error: " + result);
    return (int)(System.currentTimeMillis() - clientBefore);
  }

  public int ping(TimePeriod timeout) throws OmeaException {
    final long clientBefore = System.currentTimeMillis();
    final Object result = CallCases.query(this, "/std", "PING").call(timeout);
    if (!"PING".equals(result)) throw new OmeaException("Internal error: " + result);
    return (int)(System.currentTimeMillis() - clientBefore);
  }

  public Date serverTime() throws OmeaException {
    final long clientBefore = System.currentTimeMillis();
    final Date serverTime = (Date)CallCases.query(this, "/std", "TIME").call();
    // Half the round trip is taken as the one-way delay. For 120 ms the server time is moved
    // forward 60 ms; a 1 ms round trip divides to 0 and the server time is returned unchanged.
    final long oneDirectionDelay = (System.currentTimeMillis() - clientBefore) / 2;
    return oneDirectionDelay == 0 ? serverTime : new Date(serverTime.getTime() + oneDirectionDelay);
  }
}
