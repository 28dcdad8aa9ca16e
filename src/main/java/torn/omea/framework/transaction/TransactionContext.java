/*
 * Editable view over a base context that keeps edits in local copies and sends them to one
 * isolated transaction of the base. get looks at the local copies first, then at the open
 * transaction if there is one, else at the base. getEditable and newTransitoryObject fill the
 * copies. notifyObjectChanged marks ids dirty, and push sends the dirty copies through
 * updateObjects when safepoint or commit runs or a select result is first read. commit and
 * rollback end the transaction and clear local state, so the next edit opens a new one. The fields
 * are guarded by the object's monitor, while updateObjects, commitAndClose and listener calls run
 * outside it.
 */
package torn.omea.framework.transaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.EditableContextListener;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.AbstractContext;
import torn.omea.framework.errors.OmeaErrors;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaObjectDoesNotExistException;
import torn.omea.framework.errors.OmeaObjectUnavailableException;
import torn.omea.framework.meta.ContextMetaData;

/**
 * Edits objects of a base context in one transaction of it: objects taken for editing are copies
 * owned by this context; their changes go to the transaction at a safepoint, a select or the
 * commit, and commit or rollback ends the transaction (the next edit opens another).
 */
public class TransactionContext extends AbstractContext implements EditableContext
{
	private final OmeaContext base;
	/**
	 * Copies taken for editing, keyed by id. get and getCached return them before asking the base,
	 * and they stay until commit or rollback.
	 */
	private final HashMap<OmeaObjectId, OmeaObject> editables = new HashMap<OmeaObjectId, OmeaObject>();
	/**
	 * Ids changed since the last push. The insertion order sets the order in which copies reach
	 * updateObjects, and an id marked twice is kept once.
	 */
	private final LinkedHashSet<OmeaObjectId> dirty = new LinkedHashSet<OmeaObjectId>();
	/**
	 * Copy-on-write, so the fire loops can run without the lock while listeners are added or
	 * removed.
	 */
	private final CopyOnWriteArrayList<EditableContextListener> editableListeners = new CopyOnWriteArrayList<EditableContextListener>();
	/**
	 * Null until an edit or push asks for it through transaction(); commit and rollback set it
	 * back to null.
	 */
	private IsolatedContext transaction;
	/**
	 * True from the first notifyObjectChanged until clear; its change from false to true fires one
	 * stateChanged.
	 */
	private boolean modified;
	/**
	 * Volatile because isCommitting reads it without the lock; it is true only while commit runs.
	 */
	private volatile boolean committing;

	public TransactionContext( OmeaContext base )
	{
		this.base = base;
	}

	private synchronized IsolatedContext transaction() throws OmeaException
	{
		// The lock keeps two threads from opening two transactions.
		if( transaction == null ) transaction = base.createTransaction();
		return transaction;
	}

	public ContextMetaData getMetaData()
	{
		return base.getMetaData();
	}

	public boolean isOpen()
	{
		return base.isOpen();
	}

	public void addContextListener( ContextListener listener )
	{
		base.addContextListener( listener );
	}

	public void removeContextListener( ContextListener listener )
	{
		base.removeContextListener( listener );
	}

	public IsolatedContext createTransaction() throws OmeaException
	{
		// Opens a separate transaction of the base, not the one this context uses for its own
		// edits.
		return base.createTransaction();
	}

	// reading

	public OmeaObject get( OmeaObjectId id ) throws OmeaException
	{
		return get( id, true );
	}

	public OmeaObject get( OmeaObjectId id, boolean errorIfNone ) throws OmeaException
	{
		final OmeaObject edited;
		final IsolatedContext open;
		// The copy and the transaction are read together under the lock; the lookup after that
		// runs without it.
		synchronized( this )
		{
			edited = editables.get( id );
			open = transaction;
		}
		// When the object is not edited here, the open transaction is asked so that pushed changes
		// are seen; before any transaction exists, the base is asked.
		if( edited == null ) return open != null ? open.get( id, errorIfNone ) : base.get( id, errorIfNone );
		// An edited copy that is not permanent, e.g. a transitory object before makePermanent,
		// counts as missing.
		if( edited.isPermanent() ) return edited;
		if( errorIfNone ) throw OmeaErrors.objectDoesNotExist( id );
		return null;
	}

	public synchronized OmeaObject getCached( OmeaObjectId id )
	{
		final OmeaObject edited = editables.get( id );
		// Unlike get, this returns a local copy even when it is not permanent.
		return edited != null ? edited : base.getCached( id );
	}

	public OmeaObject getCached( OmeaObjectId id, boolean errorIfNone ) throws OmeaObjectUnavailableException, OmeaObjectDoesNotExistException
	{
		final OmeaObject edited;
		synchronized( this ) { edited = editables.get( id ); }
		return edited != null ? edited : base.getCached( id, errorIfNone );
	}

	/**
	 * Sees the changes made here: they are sent to the transaction before it is asked. Reads
	 * before the first edit go to the base context and open no transaction.
	 */
	public QueryResult select( final Query query, final int maxAllowed )
	{
		// Lazy: nothing is pushed or fetched until hasNext or next is first called, and then the
		// whole result is read into a list.
		return new QueryResult() {
			private List<OmeaObject> objects;
			private int index;

			private synchronized List<OmeaObject> objects() throws OmeaException
			{
				if( objects == null )
				{
					// Pushes the dirty copies first, so that the transaction's answer includes the
					// edits made here.
					push();
					final IsolatedContext open;
					synchronized( TransactionContext.this ) { open = transaction; }
					final QueryResult result = open != null ? open.select( query ) : base.select( query, maxAllowed );
					final List<OmeaObject> list = new ArrayList<OmeaObject>();
					while( result.hasNext() ) list.add( result.next() );
					// With a transaction open, maxAllowed is not passed on, so the limit is
					// checked here on the full list, e.g. a limit of 10 with 11 objects throws
					// tooManyObjects; a limit of 0 or less means no limit.
					if( maxAllowed > 0 && list.size() > maxAllowed ) throw OmeaErrors.tooManyObjects( list.size(), maxAllowed );
					objects = list;
				}
				return objects;
			}

			public boolean hasNext() throws OmeaException
			{
				return index < objects().size();
			}

			public OmeaObject next() throws OmeaException
			{
				// Past the end, next returns null instead of throwing.
				return index < objects().size() ? objects().get( index++ ) : null;
			}
		};
	}

	// editing

	public boolean isEditable()
	{
		return true;
	}

	public synchronized boolean isDirty()
	{
		return modified;
	}

	public boolean isCommitting()
	{
		return committing;
	}

	public OmeaObject getEditable( OmeaObjectId id ) throws OmeaException
	{
		synchronized( this )
		{
			final OmeaObject edited = editables.get( id );
			if( edited != null ) return edited;
		}
		// The first getEditable opens a transaction, and a missing object throws because
		// errorIfNone is true. The copy is made outside the lock; if another thread stored one in
		// the meantime, that copy is returned and this one is dropped, so an id keeps a single
		// editable copy.
		final OmeaObject copy = transaction().get( id, true ).getEditableCopy( this );
		synchronized( this )
		{
			final OmeaObject edited = editables.get( id );
			if( edited != null ) return edited;
			editables.put( id, copy );
			return copy;
		}
	}

	/** The new object is not permanent until makePermanent is called on it. */
	public OmeaObject newTransitoryObject( Query query ) throws OmeaException
	{
		final OmeaObject built = transaction().buildTransitoryObject( query );
		// The pool's factory signs the built object before the editable copy is taken from it.
		built.getPool().getFactory().signObject( built );
		final OmeaObject copy = built.getEditableCopy( this );
		synchronized( this )
		{
			editables.put( copy.getId(), copy );
		}
		// Marks the new object dirty at once, so the next push sends it to the transaction.
		notifyObjectChanged( copy );
		return copy;
	}

	public void notifyObjectChanged( OmeaObject object )
	{
		final boolean first;
		synchronized( this )
		{
			// Only the id is recorded; push later sends whatever copy editables holds under it.
			dirty.add( object.getId() );
			// first is true only for the change that takes the context from clean to modified, so
			// stateChanged fires once per editing session while objectChanged goes out on every
			// call.
			first = !modified;
			modified = true;
		}
		for( EditableContextListener listener : editableListeners ) listener.objectChanged( this, object.getId() );
		if( first ) fireStateChanged();
	}

	private void push() throws OmeaException
	{
		final Collection objects = new ArrayList();
		synchronized( this )
		{
			// With nothing dirty this returns before transaction(), so reads alone never open a
			// transaction.
			if( dirty.isEmpty() ) return;
			for( OmeaObjectId id : dirty ) objects.add( editables.get( id ) );
		}
		transaction().updateObjects( objects );
		synchronized( this )
		{
			// The ids are removed only after updateObjects returns, so if it throws they stay
			// dirty and the next push sends them again.
			for( Object object : objects ) dirty.remove( ( ( OmeaObject )object ).getId() );
		}
	}

	/** Sends the changes made so far to the transaction; an error goes to the listeners. */
	public void safepoint()
	{
		try
		{
			push();
		}
		catch( OmeaException e )
		{
			// The error is reported, not thrown, and the changes stay dirty for a later push.
			fireErrorOccurred( e );
		}
	}

	public void commit() throws OmeaException
	{
		// Raised and announced before any work, so listeners can see the commit in progress
		// through isCommitting.
		committing = true;
		fireStateChanged();
		try
		{
			push();
			final IsolatedContext committed;
			synchronized( this ) { committed = transaction; }
			// Null when nothing has opened a transaction; the commit then only clears the local
			// state.
			if( committed != null )
			{
				final TransactionNoticeDeliverConfirmation confirmation = committed.commitAndClose();
				// The field is cleared before delivery is confirmed, so the next edit opens a new
				// transaction.
				synchronized( this ) { transaction = null; }
				confirmation.confirmNoticeDelivered();
			}
			clear();
		}
		finally
		{
			// If push or commitAndClose throws, only this flag is reset: the copies, dirty ids and
			// transaction stay, and neither changesCommited nor the last stateChanged is fired.
			committing = false;
		}
		for( EditableContextListener listener : editableListeners ) listener.changesCommited( this );
		fireStateChanged();
	}

	/** Drops every change; an error of the server goes to the listeners. */
	public void rollback()
	{
		final IsolatedContext dropped;
		synchronized( this )
		{
			dropped = transaction;
			transaction = null;
			// Local state is dropped and the field set to null under the lock before the server
			// call, so even a failed rollbackAndClose leaves the context clean, and listeners
			// still get changesCanceled.
			clear();
		}
		if( dropped != null )
			try
			{
				dropped.rollbackAndClose();
			}
			catch( OmeaException e )
			{
				fireErrorOccurred( e );
			}
		for( EditableContextListener listener : editableListeners ) listener.changesCanceled( this );
		fireStateChanged();
	}

	private synchronized void clear()
	{
		editables.clear();
		dirty.clear();
		modified = false;
	}

	// listeners

	public void addEditableContextListener( EditableContextListener listener )
	{
		editableListeners.add( listener );
	}

	public void removeEditableContextListener( EditableContextListener listener )
	{
		editableListeners.remove( listener );
	}

	private void fireStateChanged()
	{
		// Listeners run on the caller's thread, outside the lock.
		for( EditableContextListener listener : editableListeners ) listener.stateChanged( this );
	}

	private void fireErrorOccurred( OmeaException e )
	{
		for( EditableContextListener listener : editableListeners ) listener.errorOccurred( this, e );
	}
}
