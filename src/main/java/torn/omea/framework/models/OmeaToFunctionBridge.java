/*
 * Adapts an OmeaFunctionModel to the GUI's ObjectFunctionModel over object ids. Each read
 * evaluates the function only against cached data, with a tracer taken from an OmeaFunctionSupport
 * for that argument. When data is missing it asks that support to fetch it and reports the result
 * as unavailable. Change listeners and transfer state are both taken from the same support.
 */
package torn.omea.framework.models;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaObjectDoesNotExistException;
import torn.omea.framework.errors.OmeaObjectUnavailableException;
import torn.omea.framework.functions.OmeaFunctionModel;
import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectTransferSupport;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.sets.ObjectSetModel;

public class OmeaToFunctionBridge<V> extends ObjectTransferSupport 
  implements ObjectFunctionModel<OmeaObjectId, V>
{
  private final OmeaContext context;
  private final OmeaFunctionModel exp;
  private final boolean editable;
  private final OmeaFunctionSupport tracingSupport;

  public OmeaToFunctionBridge(ObjectSetModel<OmeaObjectId> objects,
    OmeaContext context, OmeaFunctionModel exp)
  {
    // Defaults to read-only.
    this(objects, context, exp, false);
  }

  public OmeaToFunctionBridge(ObjectSetModel<OmeaObjectId> objects,
    OmeaContext context, OmeaFunctionModel exp, boolean editable)
  {
    this.exp = exp;
    this.editable = editable;
    this.context = context;
    tracingSupport = new OmeaFunctionSupport(objects, context);
    // Transfers started for fetches show up in this model's transfer state.
    useAnotherTransfers(tracingSupport);
  }

  public ObjectSpace getParameterSpace()
  {
    // Parameters are ids in the pool the function is evaluated on.
    return Spaces.omeaPool(exp.getPool());
  }

  public V getResult(OmeaObjectId argument) throws ResultUnavailableException
  {
    try
    {
      // Uses only cached data, so it never waits on a load.
      return ((V) exp.getCachedResult(context, argument,
        tracingSupport.getTracer(argument)));
    } catch (OmeaObjectUnavailableException e)
    {
      // Requests the missing object, passing both the argument and the id carried by the
      // exception, before reporting UNAVAILABLE with the cause.
      tracingSupport.fetchObject(argument, e.getObjectId());
      throw new ResultUnavailableException(
        ResultUnavailableException.Variant.UNAVAILABLE, e);
    } catch (OmeaObjectDoesNotExistException e)
    {
      // A missing object maps to NOT_EXIST, without the cause.
      throw new ResultUnavailableException(
        ResultUnavailableException.Variant.NOT_EXIST);
    }
  }

  public boolean isEditable()
  {
    // Returns the constructor flag alone; it does not consult the function's canBeUpdated.
    return editable;
  }

  public void updateResult(OmeaObjectId argument, Object value)
  {
  }

  public void addObjectChangesListener(
    ObjectChangesListener<? super OmeaObjectId> listener)
  {
    tracingSupport.addObjectChangesListener(listener);
  }

  public void removeObjectChangesListener(
    ObjectChangesListener<? super OmeaObjectId> listener)
  {
    tracingSupport.removeObjectChangesListener(listener);
  }
}
