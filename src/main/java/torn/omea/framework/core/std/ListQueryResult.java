/*
 * Wraps an already computed list as a QueryResult and walks it once, in order; calling next past
 * the end gives null rather than throwing.
 */
package torn.omea.framework.core.std;

import java.util.Iterator;
import java.util.List;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.QueryResult;

/**
 * The result of a query that is known already.
 */
public class ListQueryResult implements QueryResult
{
	private final Iterator<OmeaObject> iterator;

	public ListQueryResult( List<OmeaObject> objects )
	{
		iterator = objects.iterator();
	}

	public boolean hasNext()
	{
		return iterator.hasNext();
	}

	public OmeaObject next()
	{
		return iterator.hasNext() ? iterator.next() : null;
	}
}
