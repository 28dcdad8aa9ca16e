/*
 * Static facade over java.util.logging for the designer; initialize must run once before getLogger
 * or any feedback method, since those assert the initialized flag. Feedback goes to a separate
 * "feedback.solvitix" logger that uses the same solvitix/text/logs resource bundle, so the path
 * argument can be looked up there as a message key. The notify variants log at SEVERE and, when
 * debug is enabled, also write an info message telling the user where the logs are kept.
 */
package solvitix.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import palio.application.log.CommonsLogger;

import torn.omea.utils.DebugUtils;

public class DesignerLogger
{
    private static Logger designerLogger;
    private static boolean initialized = false;

    private DesignerLogger () { }

    public static void initialize ()
    {
        // Initialization is meant to run once; the assertion only checks this when assertions are
        // enabled.
        assert !initialized;
        initialized = true;
        CommonsLogger.initialize ();

        designerLogger = CommonsLogger.registerLogger ("solvitix");
    }

    public static Logger getLogger (String name)
    {
        assert initialized;
        // Only names within the "solvitix" hierarchy are accepted, so every logger shares the
        // solvitix/text/logs bundle.
        assert (name.equals("solvitix") || name.startsWith("solvitix."));
        return Logger.getLogger (name, "solvitix/text/logs");
    }

    private static Logger getFeedbackLogger ()
    {
        assert initialized;
        return Logger.getLogger ("feedback.solvitix", "solvitix/text/logs");
    }

    public static void feedback (String path)
    {
        getFeedbackLogger ().log (Level.FINE, path);
    }

    public static void feedback (String path, Object... arguments)
    {
        getFeedbackLogger ().log (Level.FINE, path, arguments);
    }

    public static void feedback (String path, Throwable error)
    {
        // Errors go out at SEVERE with the throwable attached, while plain feedback is logged at
        // FINE.
        getFeedbackLogger ().log (Level.SEVERE, path, error);
    }

    private static void notification ()
    {
        // The hint to send logs is printed only in debug mode, through the root "solvitix" logger.
        if (DebugUtils.isDebugEnabled ())
            getLogger ("solvitix").info ("Traced error has occurred. Please send us your logs to help us improve the application.\nLogs are located in $USER_HOME/.torn/solvitix");
    }

    public static void feedbackNotify (String path)
    {
        getFeedbackLogger ().log (Level.SEVERE, path);
        notification ();
    }

    public static void feedbackNotify (String path, Throwable error)
    {
        feedback (path, error);
        notification();
    }
}
