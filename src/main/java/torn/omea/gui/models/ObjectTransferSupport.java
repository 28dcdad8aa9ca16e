/*
 * Counts its own running transfers, keeps a failure flag, and combines both with the states of
 * other watched models. Every change to these inputs calls update(), which recomputes the joined
 * state and notifies listeners only when the state differs. One shared forwarder listener follows
 * the watched models: their state events re-run update and their errors are relayed.
 */
package torn.omea.gui.models;

import java.util.ArrayList;
import java.util.List;

import torn.omea.framework.errors.OmeaException;

/**
 * Transfer state of its own transfers joined with the states of the models it uses: WAITING while
 * any of them waits, else FAILED while any failed, else READY. Listeners hear each change of the
 * joined state, and every error.
 */
public class ObjectTransferSupport implements ObjectTransferModel
{
  private final List<ObjectTransferListener> listeners = new ArrayList<ObjectTransferListener>(1);
  private final List<ObjectTransferModel> others = new ArrayList<ObjectTransferModel>(1);
  /**
   * Own transfers started but not yet completed or failed; the count never drops below zero.
   */
  private int running = 0;
  /**
   * Set by a failure and cleared only when a new transfer starts.
   */
  private boolean failed = false;
  private ObjectTransferState state = ObjectTransferState.READY;

  /**
   * One listener instance serves all watched models, so dropAnotherTransfers removes exactly the
   * listener that was added.
   */
  private final ObjectTransferListener forwarder = new ObjectTransferListener()
  {
    public void objectTransferStarted()
    {
      update();
    }

    public void objectTransferCompleted()
    {
      update();
    }

    public void objectTransferFailed()
    {
      update();
    }

    public void objectTransferError(OmeaException exception)
    {
      transferError(exception);
    }
  };

  public ObjectTransferState getObjectTransferState()
  {
    return state;
  }

  public void addObjectTransferListener(ObjectTransferListener l)
  {
    listeners.add(l);
  }

  public void removeObjectTransferListener(ObjectTransferListener l)
  {
    listeners.remove(l);
  }

  public void useAnotherTransfers(ObjectTransferModel model)
  {
    // Self and null are ignored, since watching itself would make update read its own state.
    if (model == null || model == this) return;
    others.add(model);
    model.addObjectTransferListener(forwarder);
    update();
  }

  public void dropAnotherTransfers(ObjectTransferModel model)
  {
    if (!others.remove(model)) return;
    model.removeObjectTransferListener(forwarder);
    update();
  }

  public void transferStarted()
  {
    running++;
    failed = false;
    update();
  }

  public void transferCompleted()
  {
    if (running > 0) running--;
    update();
  }

  public void transferFailed()
  {
    if (running > 0) running--;
    failed = true;
    update();
  }

  public void transferError(OmeaException exception)
  {
    // Errors are relayed directly and do not change the state; the snapshot array guards against
    // listeners changing during the loop.
    for (ObjectTransferListener l : listeners.toArray(new ObjectTransferListener[listeners.size()]))
      l.objectTransferError(exception);
  }

  private void update()
  {
    boolean waiting = running > 0, anyFailed = failed;
    for (ObjectTransferModel model : others)
    {
      ObjectTransferState s = model.getObjectTransferState();
      if (s == ObjectTransferState.WAITING) waiting = true;
      else if (s == ObjectTransferState.FAILED) anyFailed = true;
    }
    ObjectTransferState newState = waiting ? ObjectTransferState.WAITING
        : anyFailed ? ObjectTransferState.FAILED : ObjectTransferState.READY;
    // Listeners hear only transitions, never a repeat of the same state.
    if (newState == state) return;
    state = newState;
    for (ObjectTransferListener l : listeners.toArray(new ObjectTransferListener[listeners.size()]))
    {
      // Example: running goes from 0 to 1, so READY becomes WAITING and objectTransferStarted
      // fires; the transfer then fails, running is 0 and failed is true, so FAILED and
      // objectTransferFailed follow.
      if (newState == ObjectTransferState.WAITING) l.objectTransferStarted();
      else if (newState == ObjectTransferState.READY) l.objectTransferCompleted();
      else l.objectTransferFailed();
    }
  }
}
