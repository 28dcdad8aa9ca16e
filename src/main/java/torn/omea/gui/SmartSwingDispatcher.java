package torn.omea.gui;

import javax.swing.SwingUtilities;

/**
 * Coalesces requests: any number of invokeLater calls made before the dispatch runs give one
 * dispatchEvent on the Swing thread.
 */
public abstract class SmartSwingDispatcher
{
  private boolean pending = false;

  public void invokeLater()
  {
    synchronized (this)
    {
      if (pending) return;
      pending = true;
    }
    SwingUtilities.invokeLater(() -> {
      synchronized (this)
      {
        // Cleared before dispatchEvent runs, so a request made during dispatch schedules another
        // run instead of being dropped.
        pending = false;
      }
      dispatchEvent();
    });
  }

  protected abstract void dispatchEvent();
}
