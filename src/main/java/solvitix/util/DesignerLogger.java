/*
 * Sets up application logging and hands out java.util.logging loggers that share the
 * solvitix/text/logs resource bundle, so messages may be bundle keys. initialize must be called
 * exactly once before any other method; the asserts check this only when assertions are enabled.
 * Feedback goes to the separate feedback.solvitix logger: plain messages at FINE, and messages
 * with an exception or from feedbackNotify at SEVERE.
 */
package solvitix.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import palio.application.log.CommonsLogger;

import torn.omea.utils.DebugUtils;

public class DesignerLogger {
    private static Logger designerLogger;
    private static boolean initialized = false;

    public static void initialize() {
        assert !initialized;
        initialized = true;
        CommonsLogger.initialize();
        designerLogger = CommonsLogger.registerLogger("solvitix");
    }

    public static Logger getLogger(String logger) {
        assert initialized;
        // Only names in the "solvitix" hierarchy are accepted, so every logger shares the
        // "solvitix/text/logs" bundle.
        assert logger.equals("solvitix") || logger.startsWith("solvitix.");
        return java.util.logging.Logger.getLogger(logger, "solvitix/text/logs");
    }

    private static Logger getFeedbackLogger() {
        assert initialized;
        return java.util.logging.Logger.getLogger("feedback.solvitix", "solvitix/text/logs");
    }

    public static void feedback(String logMessage) {
        getFeedbackLogger().log(Level.FINE, logMessage);
    }

    /**
     * Params fill the bundle pattern for the message key; Language.warn passes a type key with the
     * resource name and the locale.
     */
    public static void feedback(String logMessage, Object... params) {
        getFeedbackLogger().log(Level.FINE, logMessage, params);
    }

    public static void feedback(String logMessage, Throwable exception) {
        getFeedbackLogger().log(Level.SEVERE, logMessage, exception);
    }

    /**
     * Only in debug mode, asks the user to send logs after a SEVERE feedback entry.
     */
    private static void notification() {
        if (DebugUtils.isDebugEnabled())
            getLogger("solvitix").info("Traced error has occurred. Please send us your logs to help us improve the application.\n" +
                    "Logs are located in $USER_HOME/.torn/solvitix");
    }

    public static void feedbackNotify(String logMessage) {
        getFeedbackLogger().log(Level.SEVERE, logMessage);
        notification();
    }

    public static void feedbackNotify(String logMessage, Throwable exception) {
        feedback(logMessage, exception);
        notification();
    }
}
