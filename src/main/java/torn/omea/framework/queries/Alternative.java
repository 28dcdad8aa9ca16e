package torn.omea.framework.queries;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.errors.OmeaException;

public class Alternative extends AbstractQuery
{
	static final long serialVersionUID = 1L;

	private final Query a;
	private final Query b;

	public Alternative( Query a, Query b )
	{
		this.a = a;
		this.b = b;
	}

	public Query getA()
	{
		return a;
	}

	public Query getB()
	{
		return b;
	}

	public OmeaPool getPool()
	{
		return a.getPool();
	}

	boolean test( OmeaContext context, OmeaObjectId id, boolean cached ) throws OmeaException
	{
		return test( a, context, id, cached ) || test( b, context, id, cached );
	}
}
