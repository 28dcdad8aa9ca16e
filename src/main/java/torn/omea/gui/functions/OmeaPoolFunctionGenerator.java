package torn.omea.gui.functions;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.functions.OmeaFunctionModel;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.sets.StaticSetModel;

/**
 * Makes object functions of framework functions over the objects of a pool, which no set limits.
 */
public class OmeaPoolFunctionGenerator extends OmeaToObjectFunctionConverter
{
  public OmeaPoolFunctionGenerator(OmeaPool pool, OmeaContext context)
  {
    // The set is built from the space of the pool's objects.
    super(new StaticSetModel<OmeaObjectId>(Spaces.omeaPool(pool)), context);
  }

  public <V> ObjectFunctionModel<OmeaObjectId, V> convert(OmeaFunctionModel function)
  {
    // Passes no value class; the base convert does not use it.
    return convert(function, null);
  }
}
