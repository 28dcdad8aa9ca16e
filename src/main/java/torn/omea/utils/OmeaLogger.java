/*
 * Routes application logging through java.util.logging, binding the "torn.omea" logger hierarchy
 * and a separate "feedback.torn.omea" logger to the resource bundle "torn/omea/utils/logs".
 * Feedback calls log at FINE, or at SEVERE when a throwable is passed. The notify variants also
 * post an info hint on the root "torn.omea" logger when debug is enabled.
 */
package torn.omea.utils;

import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.models.ObjectTransferListener;
import torn.omea.gui.models.ObjectTransferModel;

public class OmeaLogger
{
   static
   {
      // create the root "torn.omea" logger with its resource bundle up front
      getLogger("torn.omea");
   }

   public static Logger getLogger(String logger)
   {
      // Checked only when assertions are enabled; otherwise any name passes through.
      assert (logger.equals("torn.omea") || logger.startsWith("torn.omea."));
      // Logger.getLogger throws IllegalArgumentException if this logger already exists with a
      // different resource bundle.
      return Logger.getLogger(logger, "torn/omea/utils/logs");
   }

   public static Logger getFeedbackLogger()
   {
      return Logger.getLogger("feedback.torn.omea", "torn/omea/utils/logs");
   }

   public static void feedback(String logMessage)
   {
      getFeedbackLogger().log(Level.FINE, logMessage);
   }

   public static void feedback(String logMessage, Object... params)
   {
      getFeedbackLogger().log(Level.FINE, logMessage, params);
   }

   public static void feedback(String logMessage, Throwable exception)
   {
      getFeedbackLogger().log(Level.SEVERE, logMessage, exception);
   }

   private static void notification()
   {
      if (DebugUtils.isDebugEnabled())
      {
         getLogger("torn.omea").info("Traced error has occurred. Please send us your logs to help us improve the application.\nLogs are located in $USER_HOME/.torn/solvitix");
      }
   }

   public static void feedbackNotify(String logMessage)
   {
      // Logs at SEVERE even without a throwable, unlike feedback(String), which uses FINE.
      getFeedbackLogger().log(Level.SEVERE, logMessage);
      notification();
   }
    
   public static void feedbackNotify(String logMessage, Throwable exception)
   {
      feedback(logMessage, exception);
      notification();
   }

   public static void showTransferErrors(Component pane, ObjectTransferModel model)
   {
      model.addObjectTransferListener(new ObjectTransferListener ()
      {
         public void objectTransferStarted() {}
         public void objectTransferCompleted() {}
         public void objectTransferFailed() {}
         // Only this callback logs anything; the other three are no-ops.
         public void objectTransferError(OmeaException ex)
         {
            // "error-message" is a key, looked up in the logger's resource bundle when the record
            // is formatted.
            getLogger("torn.omea").log(Level.SEVERE, "error-message", ex);
         }
      });
   }
}
