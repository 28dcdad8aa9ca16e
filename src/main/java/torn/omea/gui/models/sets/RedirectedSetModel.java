/*
 * Stands in for another set model that can be swapped at any time. setModel moves this model's
 * listener and transfers from the old target to the new one and fires a whole-content change. The
 * set view and all set events are forwarded to the current target.
 */
package torn.omea.gui.models.sets;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import torn.omea.gui.ObjectSpace;

/**
 * Shows the content of whichever set model is set last (none: empty), and follows its changes.
 */
public class RedirectedSetModel<O> extends AbstractObjectSetModel<O> implements ObjectSetListener<O>
{
  private ObjectSetModel<O> model;

  public RedirectedSetModel(ObjectSpace space)
  {
    super(space);
  }

  public void setModel(ObjectSetModel<O> model)
  {
    // Setting the same model again fires nothing.
    if (this.model == model) return;
    if (this.model != null)
    {
      this.model.removeObjectSetListener(this);
      dropAnotherTransfers(this.model);
    }
    this.model = model;
    if (model != null)
    {
      model.addObjectSetListener(this);
      useAnotherTransfers(model);
    }
    fireContentChanged();
  }

  private Set<O> current()
  {
    return model != null ? model.getObjects() : Collections.<O>emptySet();
  }

  protected Set<O> createObjects()
  {
    // The view reads the current target on every call, so the set cached by the base class stays
    // correct after a swap.
    return new AbstractSet<O>()
    {
      public Iterator<O> iterator()
      {
        return current().iterator();
      }

      public int size()
      {
        return current().size();
      }

      public boolean contains(Object o)
      {
        return current().contains(o);
      }
    };
  }

  public void startLazyLoading()
  {
    if (model != null) model.startLazyLoading();
  }

  public void resetAll()
  {
    if (model != null) model.resetAll();
  }

  public void contentChanged()
  {
    fireContentChanged();
  }

  public void objectInserted(O object)
  {
    fireObjectInserted(object);
  }

  public void objectRemoved(O object)
  {
    fireObjectRemoved(object);
  }
}
