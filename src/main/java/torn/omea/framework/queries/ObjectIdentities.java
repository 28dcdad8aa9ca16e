/*
 * Query that holds for objects whose id is in a fixed set. The constructor copies the given ids
 * into a HashSet, so a later change to the caller's collection has no effect and test is a hash
 * lookup.
 */
package torn.omea.framework.queries;

import java.util.Collection;
import java.util.HashSet;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;

/**
 * The objects with the given ids.
 */
public class ObjectIdentities extends AbstractQuery
{
	static final long serialVersionUID = 1L;

	private final OmeaPool pool;
	private final HashSet<Object> ids;

	public ObjectIdentities( OmeaPool pool, Collection ids )
	{
		this.pool = pool;
		this.ids = new HashSet<Object>( ids );
	}

	public OmeaPool getPool()
	{
		return pool;
	}

	public Collection<Object> getIds()
	{
		return ids;
	}

	boolean test( OmeaContext context, OmeaObjectId id, boolean cached )
	{
		// Relies on the ids' equals and hashCode; the context and cached flag are not used.
		return ids.contains( id );
	}
}
