package torn.omea.gui;

import javax.swing.SwingUtilities;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.QueryMonitor;
import torn.omea.framework.errors.OmeaException;

/**
 * Passes a query's objects, end and error to the monitor on the Swing thread, in their order.
 */
public class EventDispatcherQueryMonitor implements QueryMonitor
{
  private final QueryMonitor monitor;

  /**
   * Every call on monitor goes through invokeLater, so it runs on the Swing thread even when the
   * query reports from another thread.
   */
  public EventDispatcherQueryMonitor(QueryMonitor monitor)
  {
    this.monitor = monitor;
  }

  /**
   * Returns before the monitor sees the object.
   */
  public void performObject(final OmeaObject object)
  {
    SwingUtilities.invokeLater(() -> monitor.performObject(object));
  }

  public void queryCompleted()
  {
    SwingUtilities.invokeLater(monitor::queryCompleted);
  }

  public void queryError(final OmeaException exception)
  {
    SwingUtilities.invokeLater(() -> monitor.queryError(exception));
  }
}
