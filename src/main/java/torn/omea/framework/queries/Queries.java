package torn.omea.framework.queries;

import java.util.Collection;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.functions.OmeaFunctionModel;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.functions.Reference;

/**
 * Builds queries.
 */
public class Queries
{
	/**
	 * Only static factories; never instantiated.
	 */
	private Queries()
	{
	}

	public static Query all( OmeaPool pool )
	{
		return new FixedQuery( pool, true );
	}

	public static Query none( OmeaPool pool )
	{
		return new FixedQuery( pool, false );
	}

	public static Query is( OmeaObjectId id )
	{
		return new ObjectIdentity( id );
	}

	/** The ids must not be empty: the pool is that of the first one. */
	public static Query oneOf( Collection ids )
	{
		// An empty collection throws NoSuchElementException here; ids of other pools are not
		// checked.
		return new ObjectIdentities( ( ( OmeaObjectId )ids.iterator().next() ).getPool(), ids );
	}

	public static Query and( Query a, Query b )
	{
		return new Conjunction( a, b );
	}

	public static Query not( Query a )
	{
		return new Negative( a );
	}

	public static Query isEqual( OmeaFunctionModel left, OmeaFunctionModel right )
	{
		return new IsEqual( left, right );
	}

	public static Query isLike( OmeaFunctionModel exp, String template, boolean caseSensitive )
	{
		return new IsLike( exp, template, caseSensitive );
	}

	/** Objects of the pool whose reference slot points at the target. */
	public static Query refAccess( OmeaPool pool, String slot, OmeaObjectId target )
	{
		return refAccess( OmeaFunctions.reference( pool, slot ), target );
	}

	public static Query refAccess( Reference path, OmeaObjectId target )
	{
		// The referring object fits when its slot's target is the given id; the target itself is
		// what the inner query tests.
		return new RemoteQuery( path, is( target ) );
	}

	/** Objects of the pool whose reference slot points at one of the targets. */
	public static Query refAccessOneOf( OmeaPool pool, String slot, Collection targets )
	{
		return refAccessOneOf( OmeaFunctions.reference( pool, slot ), targets );
	}

	public static Query refAccessOneOf( Reference path, Collection targets )
	{
		// Unlike oneOf, targets may be empty, since the pool comes from the path; then nothing
		// fits.
		return new RemoteQuery( path, new ObjectIdentities( path.getResultPool(), targets ) );
	}
}
