/*
 * Holds a set of object ids that callers fill explicitly, firing events only for changes that
 * actually alter the set. It also listens to its context: after a committed transaction it drops
 * deleted objects of its own pool, and when the context closes it empties itself. Both reactions
 * run later on the Swing event thread through invokeLater.
 */
package torn.omea.gui.models.sets;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.SwingUtilities;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.transaction.TransactionNotice;

public class StaticOmeaSetModel extends OmeaObjectSetModel implements ContextListener
{
	public StaticOmeaSetModel(OmeaContext context, String pool)
	{
		this(context, context.getMetaData().getPool(pool));
	}

	public StaticOmeaSetModel(OmeaContext context, OmeaPool pool)
	{
		super(context, pool);

		context.addContextListener(this);
	}

	private final HashSet<OmeaObjectId> objects = new HashSet<OmeaObjectId>();

	public void setContent(Collection<OmeaObjectId> elements)
	{
		// The whole content is replaced with a single content-changed event rather than per-object
		// events; duplicates in elements collapse into one.
		objects.clear();

		objects.addAll(elements);

		fireContentChanged();
	}

	public void setEmptyContent()
	{
		objects.clear();

		fireContentChanged();
	}

	public void addObject(OmeaObjectId object)
	{
		if (objects.add(object))
		{
			fireObjectInserted(object);
		}
	}

	public void removeObject(OmeaObjectId object)
	{
		if (objects.remove(object))
		{
			fireObjectRemoved(object);
		}
	}

	protected Set<OmeaObjectId> createObjects()
	{
		return objects;
	}

	/**
	 * Does nothing, because content comes only from the setters and the context callbacks.
	 */
	public void startLazyLoading()
	{
	}

	public void transactionCommited(final TransactionNotice notice)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				Collection _objects = notice.getDeletedObjects();

				for (Iterator iterator = _objects.iterator(); iterator.hasNext();)
				{
					OmeaObjectId _object = (OmeaObjectId) iterator.next();

					// Only ids from this model's pool are considered, and an event fires only if
					// the id was actually present.
					if (getPool().equals(_object.getPool()) && objects.remove(_object))
					{
						fireObjectRemoved(_object);
					}
				}
			}
		});
	}

	public void contextOpened()
	{
	}

	public void contextClosed()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				setEmptyContent();
			}
		});
	}
}
