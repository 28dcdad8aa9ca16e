package torn.omea.gui.functions;

import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectChangesSupport;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectTransferSupport;
import torn.omea.gui.models.Spaces;

/**
 * A read-only function computed by getResult; whoever knows that results changed tells it through
 * objectChanged or allObjectsChanged, and it passes that on to its listeners.
 */
public abstract class DynamicFunction<O, V> extends ObjectTransferSupport implements ObjectFunctionModel<O, V>, ObjectChangesListener<O>
{
  /**
   * Null space: objectChanged forwards every object without filtering.
   */
  private final ObjectChangesSupport<O> changes = new ObjectChangesSupport<O>(null);

  public ObjectSpace getParameterSpace()
  {
    // Accepts any non-null object; subclasses narrow it.
    return Spaces.anything;
  }

  public boolean isEditable()
  {
    return false;
  }

  public void updateResult(O argument, Object value)
  {
    throw new UnsupportedOperationException("The function is not editable");
  }

  public void addObjectChangesListener(ObjectChangesListener<? super O> l)
  {
    changes.addObjectChangesListener(l);
  }

  public void removeObjectChangesListener(ObjectChangesListener<? super O> l)
  {
    changes.removeObjectChangesListener(l);
  }

  public void objectChanged(O object)
  {
    changes.objectChanged(object);
  }

  public void allObjectsChanged()
  {
    changes.allObjectsChanged();
  }

  /**
   * Follows the changes and transfers of a function this one is computed from.
   */
  protected void dependOn(ObjectFunctionModel<? super O, ?> function)
  {
    // Raw cast because function reports changes of a supertype of O, which an
    // ObjectChangesListener<O> does not match by type.
    function.addObjectChangesListener((ObjectChangesListener) this);
    useAnotherTransfers(function);
  }
}
