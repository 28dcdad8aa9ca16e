/*
 * Routes application logging through java.util.logging loggers that share one resource bundle.
 * getLogger serves the "torn.omea" hierarchy, while feedback messages go to a parallel logger
 * whose name carries a "feedback." prefix. Plain feedback is logged at FINE, and feedback with an
 * exception or a notify request is logged at SEVERE. The notify variants also put an info hint on
 * the main logger when DebugUtils reports a debug mode, and showTransferErrors hooks a transfer
 * model so its errors reach the main logger.
 */
package torn.omea.utils;

import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.models.ObjectTransferListener;
import torn.omea.gui.models.ObjectTransferModel;

public class OmeaLogger {

  static {
    // Creates the root logger with its bundle when the class loads; Logger.getLogger throws
    // MissingResourceException for a missing bundle, so that problem appears at class
    // initialization.
    getLogger("torn.omea");
  }

  private OmeaLogger() {
  }

  public static Logger getLogger(final String logger) {
    // Checked only with assertions enabled; otherwise names outside the hierarchy are accepted.
    assert logger.equals("torn.omea") || logger.startsWith("torn.omea.");
    return Logger.getLogger(logger, "torn/omea/utils/logs");
  }

  private static Logger getFeedbackLogger() {
    return Logger.getLogger("feedback." + "torn.omea", "torn/omea/utils/logs");
  }

  public static void feedback(final String logMessage) {
    getFeedbackLogger().log(Level.FINE, logMessage);
  }

  public static void feedback(final String logMessage, final Object... params) {
    getFeedbackLogger().log(Level.FINE, logMessage, params);
  }

  public static void feedback(final String logMessage, final Throwable exception) {
    getFeedbackLogger().log(Level.SEVERE, logMessage, exception);
  }

  private static void notification() {
    if (DebugUtils.isDebugEnabled()) {
      getLogger("torn.omea").info("Traced error has occurred. Please send us your logs to help us improve the application.\n"
        + "Logs are located in $USER_HOME/.torn/solvitix");
    }
  }

  public static void feedbackNotify(final String logMessage) {
    getFeedbackLogger().log(Level.SEVERE, logMessage);
    notification();
  }

  public static void feedbackNotify(final String logMessage, final Throwable exception) {
    feedback(logMessage, exception);
    notification();
  }

  public static void showTransferErrors(final Component pane, final ObjectTransferModel model) {
    model.addObjectTransferListener(new ObjectTransferListener() {
      public void objectTransferStarted() {
      }

      public void objectTransferCompleted() {
      }

      public void objectTransferFailed() {
      }

      public void objectTransferError(final OmeaException ex) {
        getLogger("torn.omea").log(Level.SEVERE, "error-message", ex);
      }
    });
  }
}
