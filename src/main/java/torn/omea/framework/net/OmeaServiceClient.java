/*
 * Connects a data context to a named remote service through a Client and tracks whether that
 * service's context is open. Single reads and queries each make a short one-shot query call.
 * createTransaction instead keeps one dedicated call for the life of the transaction and sends
 * each request and reads each reply on it in turn. Server messages arrive through
 * consumeNotification, which updates the one-slot open state guarded by its own monitor and passes
 * commit notices on to listeners.
 */
package torn.omea.framework.net;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.QueryMonitor;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.AbstractContext;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaIOException;
import torn.omea.framework.errors.OmeaObjectUnavailableException;
import torn.omea.framework.meta.ContextMetaData;
import torn.omea.framework.transaction.IsolatedContext;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.framework.transaction.TransactionNoticeDeliverConfirmation;
import torn.omea.net.Call;
import torn.omea.net.CallCases;
import torn.omea.net.CallParts;
import torn.omea.net.Client;
import torn.omea.net.NotificationConsumer;
import torn.omea.net.TimePeriod;
import torn.omea.utils.DebugUtils;
import torn.omea.utils.OmeaLogger;
import torn.omea.utils.TraceableThread;

public class OmeaServiceClient extends AbstractContext implements OmeaCommunicationFlags, NotificationConsumer {
	private final Client client;
	private final String service;
	private final ContextMetaData metadata;

	/**
	 * Listen timeout applied to a transaction's dedicated call only after the transaction id
	 * arrives, so the create exchange itself runs with the call's own setting.
	 */
	private static final TimePeriod transactionTimeout = new TimePeriod(60000);

	// 0 - Boolean.xxx    - IsContextOpen query already answered
	// 0 - null*          - IsContextOpen query has not been answered yet
	// 0 - Throwable      - IsContextOpen query error

	private final Object[] open = {new Exception()};

	/**
	 * Ids of transactions whose notice was already delivered through this client,
	 * so that the matching server notification is not fired a second time.
	 */

	private final Set noticeAlreadyDelivered = Collections.synchronizedSet(new TreeSet());

	/**
	 * Registers this object as the reader for the service, so the client sends its notifications
	 * and subscription events for that service here.
	 */
	public OmeaServiceClient(Client client, String service, ContextMetaData metadata) {
		this.client = client;
		this.service = service;
		this.metadata = metadata;
		client.setReaderForService(service, this);
	}

	/**
	 * The slot starts as an Exception, so the first call acts as if a ping had failed. It clears
	 * the slot to null, starts checkIfOpen in the background and returns false. While the slot is
	 * null (a check is pending) it returns false without starting another ping.
	 */
	public boolean isOpen() {
		synchronized (open) {
			if (open[0] instanceof Boolean) {
				return ((Boolean) open[0]).booleanValue();
			}

			if (open[0] instanceof Throwable) {
				open[0] = null;
				checkIfOpen();
			}
			return false;
		}
	}

	public ContextMetaData getMetaData() {
		return metadata;
	}

	/**
	 * There is no local cache, so lookups here never find anything.
	 */
	public OmeaObject getCached(OmeaObjectId id) {
		return null;
	}

	public OmeaObject getCached(OmeaObjectId id, boolean errorIfNone) throws OmeaObjectUnavailableException {
		if (errorIfNone) {
			throw new OmeaObjectUnavailableException(id);
		}
		return null;
	}

	public OmeaObject get(OmeaObjectId id) throws OmeaException {
		return (OmeaObject) sendAndReceive(GET_BY_ID, id, null);
	}

	public OmeaObject get(OmeaObjectId id, boolean errorIfNone) throws OmeaException {
		Thread.dumpStack();
		// errorIfNone picks between a lookup that reports a missing object as an error and one
		// that tolerates its absence.
		return (OmeaObject) sendAndReceive(errorIfNone ? GET_BY_ID : GET_BY_ID_IF_EXISTS, id, null);
	}

	/**
	 * Sends [type, object] or, when optional is non-null, [type, object, optional]. For example, a
	 * query limited to 50 results sends {GET_BY_QUERY, query, 50}. A Throwable that the server
	 * returns as a value is wrapped and thrown. An OmeaIOException is rethrown unchanged and any
	 * other failure is wrapped.
	 */
	private Object sendAndReceive(Object type, Object object, Object optional)
			throws OmeaException {
		Object result;
		try {
			OmeaLogger.getLogger("torn.omea.net").fine(type + ": " + object);
			System.out.flush();
			result = CallCases.query(client, service,
					optional != null ? new Object[]{type, object, optional} : new Object[]{type, object})
					.call();
		} catch (OmeaIOException e) {
			throw (OmeaException) e;
		} catch (Throwable e) {
			throw new OmeaException(e);
		}

		if (result instanceof Throwable) {
			throw new OmeaException((Throwable) result);
		}
		return result;
	}

	/**
	 * Same reply handling, but the request goes over an existing dedicated call and reads its next
	 * reply, so requests on one call must not overlap.
	 */
	private static Object sendAndReceive(Call dedicated, Object type, Object object)
			throws OmeaException {
		Object result;
		try {
			dedicated.say(new Object[]{type, object});
			result = dedicated.listenTo();
		} catch (OmeaIOException e) {
			throw (OmeaException) e;
		} catch (Throwable e) {
			throw new OmeaException(e);
		}

		if (result instanceof Throwable) {
			throw new OmeaException((Throwable) result);
		}
		return result;
	}

	public IsolatedContext createTransaction() throws OmeaException {
		final Call connection = client.newCall(service);

		Object transactionId;
		// If the first create exchange fails, the call is restarted and the request is retried
		// once. A second failure propagates to the caller.
		try {
			connection.say(CREATE_TRANSACTION);
			transactionId = CallParts.listenForResultOrError(connection);
		} catch (OmeaException e) {
			client.restartCall(connection);
			connection.say(CREATE_TRANSACTION);
			transactionId = CallParts.listenForResultOrError(connection);
		}

		connection.setListenTimeout(transactionTimeout);
		// Copied into a final local so the local class below can read it.
		final Object transactionId1 = transactionId;
		// Every operation shares the same connection. closed becomes true only after delivery is
		// confirmed or a rollback ends, and the assertions check it only when assertions are
		// enabled.
		class IsolatedContextImpl implements IsolatedContext {
			private boolean closed = false;

			public Object getTransactionId() {
				return transactionId1;
			}

			public QueryResult select(final Query query) {
				return new QueryResult() {
					private OmeaObject[] result = null;
					private int i = 0;

					// Synchronized so the query is sent once, on the first hasNext or next, even
					// with concurrent callers.
					private synchronized OmeaObject[] getResult() throws OmeaException {
						if (result == null) {
							result = (OmeaObject[]) sendAndReceive(connection, GET_BY_QUERY, query);
						}
						return result;
					}

					public boolean hasNext() throws OmeaException {
						return getResult().length > i;
					}

					public OmeaObject next() throws OmeaException {
						return getResult()[i++];
					}
				};
			}

			public OmeaObject get(OmeaObjectId id) throws OmeaException {
				return (OmeaObject) sendAndReceive(connection, GET_BY_ID, id);
			}

			public OmeaObject get(OmeaObjectId id, boolean errorIfNone) throws OmeaException {
				return (OmeaObject) sendAndReceive(connection, errorIfNone ? GET_BY_ID : GET_BY_ID_IF_EXISTS, id);
			}

			public void updateObjects(Collection<OmeaObject> objects) throws OmeaException {
				assert !closed;
				connection.say(new Object[]{UPDATE_OBJECTS, objects});
				CallParts.listenForConfirmationOrError(connection);
			}

			public OmeaObject buildTransitoryObject(Query query) throws OmeaException {
				assert !closed;
				connection.say(new Object[]{GET_CREATABLE, query});
				return (OmeaObject) CallParts.listenForResultOrError(connection);
			}

			/**
			 * The call stays open after commit and is finished only when the caller confirms
			 * delivery of the returned notice. A reply that is not an OmeaException is treated as
			 * the TransactionNotice.
			 */
			public TransactionNoticeDeliverConfirmation commitAndClose()
					throws OmeaException {
				assert !closed;
				connection.say(COMMIT_TRANSACTION);
				final Object result = connection.listenTo();
				if (result instanceof OmeaException) {
					throw (OmeaException) result;
				} else {
					return new TransactionNoticeDeliverConfirmation() {
						private boolean delivered = false;

						public TransactionNotice getNotice() {
							return (TransactionNotice) result;
						}

						// The id is recorded before CONFIRMATION is sent, so the server's own
						// notice for this transaction is dropped in consumeNotification. A failed
						// send is printed only in debug mode, and the call is still finished and
						// listeners are still notified locally.
						public synchronized void confirmNoticeDelivered() {
							assert !delivered;
							delivered = true;
							noticeAlreadyDelivered.add(getNotice().getTransactionId());
							try {
								connection.say(CONFIRMATION);
							} catch (OmeaIOException e) {
								if (DebugUtils.isDebugEnabled()) {
									e.printStackTrace();
								}
							}
							client.finishCall(connection);
							closed = true;
							fireTransactionCommited(getNotice());
						}
					};
				}
			}

			public void rollbackAndClose() throws OmeaException {
				assert !closed;
				try {
					connection.say(ROLLBACK_TRANSACTION);
					CallParts.listenForConfirmationOrError(connection);
				} finally {
					client.finishCall(connection);
					closed = true;
				}
			}
		}
		return new IsolatedContextImpl();
	}

	public void getLater(final OmeaObjectId id, final QueryMonitor monitor) {
		// Each request gets its own thread. The monitor receives the object and then completion,
		// or a single error.
		new TraceableThread("jPALIO query - " + id.toString()) {
			public void run() {
				try {
					monitor.performObject((OmeaObject) sendAndReceive(GET_BY_ID, id, null));
					monitor.queryCompleted();
				} catch (OmeaException e) {
					monitor.queryError(e);
				}
			}
		}.start();
	}

	public QueryResult select(Query query) {
		// A limit of 0 sends no limit to the server.
		return new GenericQueryResult(query, 0);
	}

	public QueryResult select(Query query, int maxAllowed) {
		return new GenericQueryResult(query, maxAllowed);
	}

	public void selectLater(final Query query, final QueryMonitor monitor) {
		new TraceableThread("jPALIO query - " + query.toString()) {
			public void run() {
				try {
					OmeaObject[] result = (OmeaObject[]) sendAndReceive(GET_BY_QUERY, query, null);
					for (int i = 0; i < result.length; i++) {
						monitor.performObject(result[i]);
					}
					monitor.queryCompleted();
				} catch (OmeaException e) {
					monitor.queryError(e);
				}
			}
		}.start();
	}

	public void consumeNotification(Object message) {

		// Open and closed events fire only when the state actually changes, so repeated messages
		// are ignored. Any other message is taken to be a TransactionNotice.
		if (CONTEXT_OPENED.equals(message)) {
			synchronized (open) {
				if (open[0] == Boolean.TRUE) {
					return;
				}
				open[0] = Boolean.TRUE;
				open.notifyAll();
			}
			fireContextOpened();
			return;
		}

		if (CONTEXT_CLOSED.equals(message)) {
			synchronized (open) {
				if (open[0] == Boolean.FALSE) {
					return;
				}
				open[0] = Boolean.FALSE;
				open.notifyAll();
			}
			fireContextClosed();
			return;
		}

		final TransactionNotice notice = (TransactionNotice) message;

		final Logger logger = OmeaLogger.getLogger("torn.omea.net");
		if (logger.isLoggable(Level.FINE)) {
			final StringBuffer buffer = new StringBuffer(128);
			buffer.append("transaction notification: id = ").append(notice.getTransactionId());
			log(buffer, "created", notice.getCreatedObjects());
			log(buffer, "changed", notice.getChangedObjects());
			log(buffer, "deleted", notice.getDeletedObjects());
			logger.fine(buffer.toString());
		}

		// remove succeeds only once per recorded id, so the first echo of a locally confirmed
		// transaction is skipped and its id is then forgotten.
		if (noticeAlreadyDelivered.remove(notice.getTransactionId())) {
			return;
		}
		fireTransactionCommited(notice);
	}

	/**
	 * Appends text such as ", created {a, b}" and writes nothing for an empty set. The first
	 * element goes in before the loop so commas appear only between elements.
	 */
	private static void log(StringBuffer buffer, String setName, Set set) {
		if (set.isEmpty()) {
			return;
		}
		buffer.append(", ").append(setName).append(" {");
		Iterator iterator = set.iterator();
		buffer.append(iterator.next());
		while (iterator.hasNext()) {
			buffer.append(", ").append(iterator.next());
		}
		buffer.append('}');
	}

	/**
	 * Marks the state as pending and pings, unless a ping is already pending.
	 */
	public void subscriptionStarted() {
		synchronized (open) {
			if (open[0] == null) {
				return;
			}
			open[0] = null;
			checkIfOpen();
		}
	}

	/**
	 * The ping result, or the exception it threw, goes into the slot. A stored exception makes the
	 * next isOpen retry. If a notification has set the slot in the meantime, the ping result is
	 * discarded. Only TRUE fires an event, and a FALSE reply fires no closed event.
	 */
	private void checkIfOpen() {
		new TraceableThread("jPALIO ping") {
			public void run() {
				Object result;
				try {
					result = CallCases.query(client, service, IS_CONTEXT_OPEN).call();
				} catch (Throwable e) {
					result = e;
				}

				boolean fireOpened = false;
				synchronized (open) {
					// state already set by a notification meanwhile
					if (open[0] != null) {
						return;
					}
					open[0] = result;
					open.notifyAll();

					if (Boolean.TRUE.equals(open[0])) {
						fireOpened = true;
					}
				}
				if (fireOpened) {
					fireContextOpened();
				}
			}
		}.start();
	}

	/**
	 * Ending the subscription counts as closed and fires the closed event once, unless the state
	 * is already FALSE.
	 */
	public void subscriptionStopped() {
		synchronized (open) {
			if (open[0] == Boolean.FALSE) {
				return;
			}
			open[0] = Boolean.FALSE;
			open.notifyAll();
		}
		fireContextClosed();
	}

	private class GenericQueryResult implements QueryResult {
		private OmeaObject[] result = null;
		private int i = 0;
		private final Query query;
		private final int maxAllowed;

		public GenericQueryResult(Query query, int maxAllowed) {
			this.query = query;
			this.maxAllowed = maxAllowed;
		}

		/**
		 * Synchronized so concurrent first calls send the query only once. The limit goes to the
		 * server only when it is positive.
		 */
		private synchronized OmeaObject[] getResult() throws OmeaException {
			if (result == null) {
				result = (OmeaObject[]) sendAndReceive(GET_BY_QUERY, query, maxAllowed > 0 ? Integer.valueOf(maxAllowed) : null);
			}
			return result;
		}

		public boolean hasNext() throws OmeaException {
			return getResult().length > i;
		}

		public OmeaObject next() throws OmeaException {
			return getResult()[i++];
		}
	}
}
