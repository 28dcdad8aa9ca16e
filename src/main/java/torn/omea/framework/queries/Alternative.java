/*
 * Or of two queries over a's pool, with a evaluated first; once a fits, b is not evaluated, so its
 * reads and errors are skipped.
 */
package torn.omea.framework.queries;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.Query;
import torn.omea.framework.errors.OmeaException;

public class Alternative extends BinaryQuery
{
	static final long serialVersionUID = 1L;

	public Alternative( Query a, Query b )
	{
		super( a, b );
	}

	boolean test( OmeaContext context, OmeaObjectId id, boolean cached ) throws OmeaException
	{
		return test( a, context, id, cached ) || test( b, context, id, cached );
	}
}
