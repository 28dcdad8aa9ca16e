/*
 * Base for queries that implements both fits and fitsCached through one test method with a cached
 * flag; the helpers pass that flag down to subqueries and function reads, so the whole query tree
 * runs in one mode. A missing object makes the outermost query false, an unavailable one
 * propagates in cached mode, and any other checked error there becomes an IllegalStateException.
 */
package torn.omea.framework.queries;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.Query;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaObjectDoesNotExistException;
import torn.omea.framework.errors.OmeaObjectUnavailableException;
import torn.omea.framework.functions.OmeaFunctionModel;
import torn.omea.utils.QueryUtils;

/**
 * Base of the queries: one test serves both fits and fitsCached; an object that does not exist
 * fits nothing.
 */
abstract class AbstractQuery implements Query
{
	static final long serialVersionUID = 1L;

	abstract boolean test( OmeaContext context, OmeaObjectId id, boolean cached ) throws OmeaException;

	static boolean test( Query query, OmeaContext context, OmeaObjectId id, boolean cached ) throws OmeaException
	{
		// Subqueries of this kind are called directly, so a missing object inside them propagates
		// up to the outermost fits and makes the whole query false; other Query types answer
		// through their own fits methods.
		if( query instanceof AbstractQuery ) return ( ( AbstractQuery )query ).test( context, id, cached );
		return cached ? query.fitsCached( context, id ) : query.fits( context, id );
	}

	static Object value( OmeaFunctionModel function, OmeaContext context, OmeaObjectId id, boolean cached ) throws OmeaException
	{
		return cached ? function.getCachedResult( context, id ) : function.getResult( context, id );
	}

	public boolean fits( OmeaContext context, OmeaObjectId id ) throws OmeaException
	{
		try
		{
			return test( context, id, false );
		}
		catch( OmeaObjectDoesNotExistException e )
		{
			return false;
		}
	}

	public boolean fitsCached( OmeaContext context, OmeaObjectId id ) throws OmeaObjectUnavailableException
	{
		try
		{
			return test( context, id, true );
		}
		catch( OmeaObjectUnavailableException e )
		{
			throw e;
		}
		catch( OmeaObjectDoesNotExistException e )
		{
			return false;
		}
		catch( OmeaException e )
		{
			throw new IllegalStateException( e );
		}
	}

	public String toString()
	{
		return QueryUtils.generateToString( this );
	}
}
