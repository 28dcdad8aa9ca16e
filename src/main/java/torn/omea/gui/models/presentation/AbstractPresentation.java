/*
 * Base class for object presentations that combines a transfer-state tracker with a relay of
 * object changes. Functions passed to connectToFunction send their change events to this
 * presentation, which hands them on to its own listeners, and their transfer states join its own
 * state. extractTitle wraps getTitle as an object function that shares this presentation's
 * listeners and transfer state.
 */
package torn.omea.gui.models.presentation;

import java.awt.Color;

import javax.swing.Icon;

import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectChangesSupport;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectTransferListener;
import torn.omea.gui.models.ObjectTransferState;
import torn.omea.gui.models.ObjectTransferSupport;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;

/**
 * Base of presentations: no icon, flag, info, hint or colour and a plain style unless a subclass
 * gives them. Changes of the functions it is connected to are passed on as changes of the shown
 * objects.
 */
public abstract class AbstractPresentation<O> extends ObjectTransferSupport implements ObjectPresentation<O>, ObjectChangesListener<O>
{
  private final ObjectSpace space;
  /**
   * Given a null space, the relay passes every changed object on, with no filtering by this
   * presentation's space.
   */
  private final ObjectChangesSupport<O> changes = new ObjectChangesSupport<O>(null);
  /**
   * Created on the first call to extractTitle and reused afterwards.
   */
  private ObjectFunctionModel<O, String> title;

  public AbstractPresentation()
  {
    // Without a given space, every non-null object is valid.
    this(Spaces.anything);
  }

  public AbstractPresentation(ObjectSpace space)
  {
    this.space = space;
  }

  public boolean isValid(O object)
  {
    return space.isValid(object);
  }

  public abstract String getTitle(O object) throws ResultUnavailableException;

  public Icon getIcon(O object) throws ResultUnavailableException
  {
    return null;
  }

  public Icon getFlag(O object) throws ResultUnavailableException
  {
    return null;
  }

  public String getInfo(O object) throws ResultUnavailableException
  {
    return null;
  }

  public String getHint(O object) throws ResultUnavailableException
  {
    return null;
  }

  public Color getColor(O object) throws ResultUnavailableException
  {
    return null;
  }

  public int getStyle(O object) throws ResultUnavailableException
  {
    return 0;
  }

  public void connectToFunction(ObjectFunctionModel<? super O, ?> function)
  {
    // The raw cast lets this listener for O register with a function whose objects are of a
    // supertype of O.
    function.addObjectChangesListener((ObjectChangesListener) this);
    // From now on, the function's waiting or failed state shows in the presentation's own state.
    useAnotherTransfers(function);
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
   * The title as a function, changing with the presentation.
   */
  public ObjectFunctionModel<O, String> extractTitle()
  {
    if (title == null) title = new ObjectFunctionModel<O, String>()
    {
      public ObjectSpace getParameterSpace()
      {
        return space;
      }

      // Each read calls getTitle afresh; nothing is cached here.
      public String getResult(O argument) throws ResultUnavailableException
      {
        return getTitle(argument);
      }

      public boolean isEditable()
      {
        return false;
      }

      public void updateResult(O argument, Object value)
      {
        // isEditable reports false, and a write always throws.
        throw new UnsupportedOperationException("A title is not editable");
      }

      // Transfer and change listeners go straight to the presentation, so the title waits, fails
      // and changes exactly when the presentation does.
      public ObjectTransferState getObjectTransferState()
      {
        return AbstractPresentation.this.getObjectTransferState();
      }

      public void addObjectTransferListener(ObjectTransferListener l)
      {
        AbstractPresentation.this.addObjectTransferListener(l);
      }

      public void removeObjectTransferListener(ObjectTransferListener l)
      {
        AbstractPresentation.this.removeObjectTransferListener(l);
      }

      public void addObjectChangesListener(ObjectChangesListener<? super O> l)
      {
        AbstractPresentation.this.addObjectChangesListener(l);
      }

      public void removeObjectChangesListener(ObjectChangesListener<? super O> l)
      {
        AbstractPresentation.this.removeObjectChangesListener(l);
      }
    };
    return title;
  }
}
