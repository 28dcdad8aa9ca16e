/*
 * Wraps framework function models as GUI object functions. Each conversion builds an
 * OmeaToFunctionBridge that shares the converter's fixed object set and context.
 */
package torn.omea.gui.functions;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.functions.OmeaFunctionModel;
import torn.omea.framework.models.OmeaToFunctionBridge;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.sets.ObjectSetModel;

/**
 * Makes object functions of framework functions, read through the context for the objects of
 * the set.
 */
public class OmeaToObjectFunctionConverter
{
  private final ObjectSetModel<OmeaObjectId> objects;
  private final OmeaContext context;

  public OmeaToObjectFunctionConverter(ObjectSetModel<OmeaObjectId> objects, OmeaContext context)
  {
    this.objects = objects;
    this.context = context;
  }

  public <V> ObjectFunctionModel<OmeaObjectId, V> convert(OmeaFunctionModel function, Class<V> valueClass)
  {
    // Each call builds a fresh bridge, so converting the same function twice gives two distinct
    // models.
    return new OmeaToFunctionBridge<V>(objects, context, function);
  }
}
