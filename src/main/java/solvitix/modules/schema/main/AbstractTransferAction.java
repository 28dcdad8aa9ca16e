/*
 * Runs a long data read on a background thread and hands the result to the Swing thread, reporting
 * start, completion or failure through an ObjectTransferSupport that listeners registered on this
 * model observe. Triggering the action calls refresh, which starts at most one loader thread at a
 * time; that thread calls readAsynchronous, then handleSynchronous on the Swing thread, and
 * finally clears the loader field and re-enables the action from the Swing thread. The loader
 * field is the shared state: non-null means a transfer is running.
 */
package solvitix.modules.schema.main;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

import solvitix.util.DesignerLogger;

import torn.dynamic.Dynamic;
import torn.dynamic.MethodInvocation;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.models.ObjectTransferListener;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.ObjectTransferState;
import torn.omea.gui.models.ObjectTransferSupport;
import torn.omea.utils.Threads;

/** Long running data loading mechanism: data is read in a background
 * thread and handled in the Swing thread.
 */
public abstract class AbstractTransferAction <O>
  extends AbstractAction  implements ObjectTransferModel
{
  /********************************************************************/

  private final ObjectTransferSupport transferSupport
    = new ObjectTransferSupport();

  /**
   * Thread of the running transfer, or null when idle; it is set in refresh and cleared on the
   * Swing thread at the end of loaderTask, and only then can the next refresh start one.
   */
  private Thread loader;

  /********************************************************************/

  protected AbstractTransferAction()
  {
    /* No logic. */
  }

  protected AbstractTransferAction(String name)
  {
    super(name);
  }

  protected AbstractTransferAction(String name, Icon icon)
  {
    super(name, icon);
  }

  /********************************************************************/

  public abstract O readAsynchronous() throws OmeaException;
  public abstract void handleSynchronous(O data);

  /********************************************************************/

  public void actionPerformed(ActionEvent e)
  {
    refresh();
  }

  /**
   * Synchronized so two concurrent calls cannot both see loader as null and start two threads.
   */
  public synchronized void refresh()
  {
    if (loader!=null)
    {
      // If another transfer is in progress do not do anything.
      return;
    }

    // The task reaches loaderTask by name through reflection, so renaming that method or changing
    // its parameters breaks refresh without a compile error.
    loader=Threads.startAsynchronous
    (
      "AbstractTransferAction asynchronous loader",
      true,
      Dynamic.runnable(new MethodInvocation(this,"loaderTask"))
    );
  }

  public void loaderTask()
  {
    // Notify start of transfer in swing thread.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        // The action stays disabled for the whole transfer; every ending branch below calls
        // setEnabled(true) again.
        setEnabled(false);
        transferSupport.transferStarted();
      }
    });

    try
    {
      final Thread thisLoader=Thread.currentThread();
      // Runs on the loader thread, not the Swing thread, so subclass implementations should not
      // touch Swing components here.
      final O data=this.readAsynchronous();

      // A null result skips handleSynchronous, but the transfer is still reported as completed.
      if (data!=null)
      {
        try
        {
          // invokeAndWait blocks the loader until the data is handled, so the completion notice
          // queued at the end always follows handleSynchronous.
          SwingUtilities.invokeAndWait(new Runnable()
          {
            public void run()
            {
              // The data is handled only if this thread is still the one stored in loader.
              if (thisLoader==loader) handleSynchronous(data);
            }
          });
        }
        catch (InterruptedException e)
        {
          /* Interruption is ignored. */
        }
        catch (InvocationTargetException e)
        {
          // A failure inside handleSynchronous is only logged; the transfer still ends with
          // transferCompleted, not transferFailed.
          DesignerLogger.feedbackNotify("Cannot refresh list of schemes",e);
        }
      }
    }
    catch(final OmeaException e)
    {
      // Notify transfer error in swing thread.
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          // Failure is announced before the error object, and loader is cleared before the action
          // is re-enabled, so a click right after enabling starts a new transfer.
          transferSupport.transferFailed();
          transferSupport.transferError(e);
          synchronized (AbstractTransferAction.this) {loader=null;}
          setEnabled(true);
        }
      });
      // Returning here skips the completion notice at the end of the method.
      return;
    }
    catch(final RuntimeException e)
    {
      // Notify transfer failure in swing thread, then let the exception propagate.
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          transferSupport.transferFailed();
          synchronized (AbstractTransferAction.this) {loader=null;}
          setEnabled(true);
        }
      });
      // Rethrown after the cleanup is queued, so the exception ends the loader thread while the UI
      // state is still restored.
      throw e;
    }

    // Notify end of transfer in swing thread.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        transferSupport.transferCompleted();
        // Cleared under the same lock refresh holds, so refresh sees either the old thread or
        // null, never a half-done update.
        synchronized (AbstractTransferAction.this) {loader=null;}
        setEnabled(true);
      }
    });
  }

  /********************************************************************/

  public ObjectTransferState getObjectTransferState()
  {
    return transferSupport.getObjectTransferState();
  }

  /********************************************************************/

  public void addObjectTransferListener(ObjectTransferListener l)
  {
    transferSupport.addObjectTransferListener(l);
  }

  public void removeObjectTransferListener(ObjectTransferListener l)
  {
    transferSupport.removeObjectTransferListener(l);
  }

  /********************************************************************/
}
