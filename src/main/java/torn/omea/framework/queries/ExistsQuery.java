package torn.omea.framework.queries;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaObjectUnavailableException;
import torn.omea.framework.functions.OmeaIdFunction;

/**
 * Objects reached by the path from at least one object that fits the exists query; it needs a
 * search, so it never fits from the cache alone.
 */
public class ExistsQuery extends AbstractQuery
{
	static final long serialVersionUID = 1L;

	private final Query existsQuery;
	private final OmeaIdFunction path;

	public ExistsQuery( Query existsQuery, OmeaIdFunction path )
	{
		this.existsQuery = existsQuery;
		this.path = path;
	}

	public Query getExistsQuery()
	{
		return existsQuery;
	}

	public OmeaIdFunction getPath()
	{
		return path;
	}

	public OmeaPool getPool()
	{
		// Its objects are the targets of the path, hence the path's result pool.
		return path.getResultPool();
	}

	boolean test( OmeaContext context, OmeaObjectId id, boolean cached ) throws OmeaException
	{
		// A search cannot run from the cache; fitsCached passes this unavailability on to its
		// caller.
		if( cached ) throw new OmeaObjectUnavailableException( id );
		// Every call runs the whole exists query, so testing n ids costs n such searches.
		final QueryResult sources = context.select( existsQuery );
		// Stops at the first source whose path leads to this id; a path giving null never matches.
		while( sources.hasNext() )
			if( id.equals( path.getResult( context, sources.next().getId() ) ) ) return true;
		return false;
	}
}
