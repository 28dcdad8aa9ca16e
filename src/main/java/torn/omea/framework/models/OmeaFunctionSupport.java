/*
 * Tracks, for each argument, which objects were read to compute its function result, and turns
 * later events into change notices for that argument. Callers pass getTracer's tracer to a traced
 * read so each read lands in dependents, and call fetchObject for a missing object; once the
 * background fetch is back on the Swing thread, the waiting arguments are marked changed. A commit
 * marks every touched id changed, together with each argument that read it. Both maps are guarded
 * by this instance's lock, and notices go out through SwingUtilities.invokeLater.
 */
package torn.omea.framework.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.QueryMonitor;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.AccessionTracer;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.ObjectChangesSupport;
import torn.omea.gui.models.ObjectTransferSupport;
import torn.omea.gui.models.sets.ObjectSetListener;
import torn.omea.gui.models.sets.ObjectSetModel;

/**
 * Follows which objects the result of a function for each argument was read from, so that a
 * committed change of one of them, or the arrival of a fetched object, tells the change of those
 * arguments (on the Swing thread). A closed context is not read again until it opens, and a fetch
 * that ends after the close changes and reports nothing.
 */
public class OmeaFunctionSupport extends ObjectTransferSupport implements ObjectChangesModel<OmeaObjectId>, ContextListener, ObjectSetListener<OmeaObjectId>
{
	private final OmeaContext context;
	private final ObjectChangesSupport<OmeaObjectId> changes = new ObjectChangesSupport<OmeaObjectId>( null );
	/** accessed object -> arguments whose results read it */
	private final HashMap<OmeaObjectId, Set<OmeaObjectId>> dependents = new HashMap<OmeaObjectId, Set<OmeaObjectId>>();
	/** object being fetched -> arguments waiting for it */
	private final HashMap<OmeaObjectId, Set<OmeaObjectId>> waiting = new HashMap<OmeaObjectId, Set<OmeaObjectId>>();

	public OmeaFunctionSupport( ObjectSetModel<OmeaObjectId> objects, OmeaContext context )
	{
		this.context = context;
		context.addContextListener( this );
		objects.addObjectSetListener( this );
	}

	private static void add( HashMap<OmeaObjectId, Set<OmeaObjectId>> map, OmeaObjectId key, OmeaObjectId argument )
	{
		Set<OmeaObjectId> arguments = map.get( key );
		// The set is created on first use; being a HashSet, repeated reads of the same object for
		// one argument count only once.
		if( arguments == null ) map.put( key, arguments = new HashSet<OmeaObjectId>() );
		arguments.add( argument );
	}

	public AccessionTracer getTracer( final OmeaObjectId argument )
	{
		return new AccessionTracer() {
			public void objectAccessed( OmeaObjectId id )
			{
				// Locks the outer instance, not the tracer, so tracers for different arguments
				// share one guard with the other methods that change the maps.
				synchronized( OmeaFunctionSupport.this ) { add( dependents, id, argument ); }
			}
		};
	}

	/** Fetches the object the result for the argument lacks; its arrival changes the argument. */
	public void fetchObject( OmeaObjectId argument, final OmeaObjectId id )
	{
		synchronized( this )
		{
			// Only the first request for an id starts a fetch; later requests just join its
			// waiting set, so one arrival notifies them all. The check and the add share one lock,
			// so two callers cannot both start a fetch for the same id.
			final boolean pending = waiting.containsKey( id );
			add( waiting, id, argument );
			if( pending ) return;
		}
		transferStarted();
		context.getLater( id, new QueryMonitor() {
			public void performObject( OmeaObject object )
			{
			}

			public void queryCompleted()
			{
				fetched( id, null );
			}

			public void queryError( OmeaException exception )
			{
				fetched( id, exception );
			}
		} );
	}

	private void fetched( final OmeaObjectId id, final OmeaException error )
	{
		SwingUtilities.invokeLater( new Runnable() {
			public void run()
			{
				final Set<OmeaObjectId> arguments;
				// Removing the entry lets a later fetchObject for this id start a new fetch; if
				// contextClosed cleared waiting in the meantime, arguments is null and no argument
				// is notified, although the transfer still ends.
				synchronized( OmeaFunctionSupport.this ) { arguments = waiting.remove( id ); }
				if( error != null )
				{
					transferFailed();
					if( arguments != null ) transferError( error );
					return;
				}
				transferCompleted();
				if( arguments != null ) for( OmeaObjectId argument : arguments ) changes.objectChanged( argument );
			}
		} );
	}

	public void addObjectChangesListener( ObjectChangesListener<? super OmeaObjectId> listener )
	{
		changes.addObjectChangesListener( listener );
	}

	public void removeObjectChangesListener( ObjectChangesListener<? super OmeaObjectId> listener )
	{
		changes.removeObjectChangesListener( listener );
	}

	public void transactionCommited( TransactionNotice notice )
	{
		// Touched ids are notified themselves, in case they are arguments, along with every
		// argument whose result read them; for example, if A's result read B and B changes, both A
		// and B are notified.
		final List<OmeaObjectId> touched = new ArrayList<OmeaObjectId>( notice.getCreatedObjects() );
		touched.addAll( notice.getChangedObjects() );
		touched.addAll( notice.getDeletedObjects() );
		final Set<OmeaObjectId> arguments = new HashSet<OmeaObjectId>( touched );
		synchronized( this )
		{
			for( OmeaObjectId id : touched )
				if( dependents.containsKey( id ) ) arguments.addAll( dependents.get( id ) );
		}
		SwingUtilities.invokeLater( new Runnable() {
			public void run()
			{
				for( OmeaObjectId argument : arguments ) changes.objectChanged( argument );
			}
		} );
	}

	private void allChanged()
	{
		synchronized( this ) { dependents.clear(); }
		SwingUtilities.invokeLater( new Runnable() {
			public void run()
			{
				changes.allObjectsChanged();
			}
		} );
	}

	public void contextOpened()
	{
		allChanged();
	}

	public void contextClosed()
	{
		// Both maps are cleared without sending any notice, so a fetch still running finds no
		// waiting entry when it ends.
		synchronized( this ) { dependents.clear(); waiting.clear(); }
	}

	public synchronized void objectRemoved( OmeaObjectId argument )
	{
		for( Set<OmeaObjectId> arguments : dependents.values() ) arguments.remove( argument );
	}

	public void objectInserted( OmeaObjectId argument )
	{
	}

	public synchronized void contentChanged()
	{
		dependents.clear();
	}
}
