/*
 * Pool-backed set model whose content is chosen by a filter query that subclasses apply in
 * setFilter.
 */
package torn.omea.gui.models.sets;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.queries.Queries;

/**
 * The objects of a pool that a filter query selects.
 */
public abstract class QuerySetModel extends OmeaObjectSetModel
{
  protected QuerySetModel(OmeaContext context, OmeaPool pool)
  {
    super(context, pool);
  }

  public abstract void setFilter(Query filter);

  public void setEmptyFilter()
  {
    // Passes setFilter the query Queries.none builds for this model's pool.
    setFilter(Queries.none(getPool()));
  }
}
