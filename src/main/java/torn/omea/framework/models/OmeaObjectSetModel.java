package torn.omea.framework.models;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.sets.AbstractObjectSetModel;

/**
 * A set of ids of the objects of one pool, read through a context.
 */
public abstract class OmeaObjectSetModel extends AbstractObjectSetModel<OmeaObjectId>
{
	protected final OmeaContext context;
	private final OmeaPool pool;

	/**
	 * Subclasses fill the set; the pool also fixes the space of the ids through Spaces.omeaPool.
	 */
	protected OmeaObjectSetModel( OmeaContext context, OmeaPool pool )
	{
		super( Spaces.omeaPool( pool ) );
		this.context = context;
		this.pool = pool;
	}

	public OmeaContext getContext()
	{
		return context;
	}

	public OmeaPool getPool()
	{
		return pool;
	}

	/** A set that loads nothing itself has its listeners read the content again. */
	public void resetAll()
	{
		fireContentChanged();
	}
}
