/*
 * Pull-style cursor over a query's objects: call hasNext before each next.
 */
package torn.omea.framework.core;

import torn.omea.framework.errors.OmeaException;

public interface QueryResult
{
	public boolean hasNext() throws OmeaException;
	public OmeaObject next() throws OmeaException;
}
