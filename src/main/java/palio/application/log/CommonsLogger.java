/*
 * Wires java.util.logging for the application: the torn.omea and palio.application loggers share
 * the debug.log file handler and the log frame's handler. A separate "feedback" tree writes to
 * feedback.log. initialize must run once before getLogger or any feedback method, and both guard
 * this with assertions. Feedback records go to "feedback.palio.application" and reach the file
 * through its parent "feedback". The notify variants also post an info message to the application
 * logger when debug is enabled.
 */
package palio.application.log;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import palio.application.Home;

import torn.omea.utils.DebugUtils;

public class CommonsLogger
{
  /**
   * Shared by every logger that registerLogger sets up; it stays null when debug.log could not be
   * opened.
   */
  private static FileHandler debugLogHandler;
  private static Logger feedbackLogger;
  private static Logger tornOmeaLogger;
  private static Logger palioApplicationLogger;

  /**
   * Checked only by assertions, so misuse is caught only when assertions are enabled.
   */
  private static boolean initialized = false; 
  
  public static void initialize()
  {
    assert !initialized;
    initialized = true;
    
    try {
      debugLogHandler = new FileHandler(Home.getHomeDirectory() + "/debug.log");
      debugLogHandler.setFormatter(new SimpleFormatter());
    }
    catch (IOException e) {
      // If the debug file cannot be opened the handler stays null and registerLogger skips
      // it.
      e.printStackTrace();
    }

    // These run after the debug handler is attempted, so they receive it whenever the file opened.
    tornOmeaLogger = registerLogger("torn.omea");
    palioApplicationLogger = registerLogger("palio.application");

    feedbackLogger = Logger.getLogger("feedback");
    feedbackLogger.setLevel(Level.ALL);
    // Feedback records also reach the parent handlers, such as the console, only in
    // CONSOLE_FEEDBACK debug mode.
    feedbackLogger.setUseParentHandlers(DebugUtils.getDebugMode() == DebugUtils.DebugMode.CONSOLE_FEEDBACK);
    // "feedback" has no dot in its name, so its parent is the root logger, whose level is set to
    // CONFIG here.
    feedbackLogger.getParent().setLevel(Level.CONFIG);
      
    try {
      FileHandler feedbackLogHandler = new FileHandler(Home.getHomeDirectory() + "/feedback.log");
      feedbackLogHandler.setFormatter(new SimpleFormatter());
      feedbackLogger.addHandler(feedbackLogHandler);
    }
    catch (IOException e) {
      // initialized is already true at this point, so getLogger's assertion holds inside
      // initialize.
      CommonsLogger.getLogger("palio.application").log(Level.WARNING, "feedback-logs-initialization", e);
    }
  }
  
  /**
   * Parent handlers are turned off, so records reach only debug.log and the log frame. The level
   * is ALL when debug is enabled and CONFIG otherwise, which drops FINE and finer. The first call
   * also creates the log frame through LogFrame.getInstance.
   */
  public static Logger registerLogger(String name) {
    final Logger logger = Logger.getLogger(name);
    if (debugLogHandler != null)
      logger.addHandler(debugLogHandler);
    logger.addHandler(LogFrame.getInstance().getLogHandler());
    logger.setLevel(DebugUtils.isDebugEnabled() ? Level.ALL : Level.CONFIG);
    logger.setUseParentHandlers(false);
    return logger;
  }

  /**
   * Accepts only "palio.application" or names below it, and attaches the logs resource bundle so
   * messages can be keys.
   */
  public static Logger getLogger(String name) {
    assert initialized;
    assert name.equals("palio.application") || name.startsWith("palio.application.");
    return Logger.getLogger(name, "palio/application/text/logs");
  }

  private static Logger getFeedbackLogger() {
    assert initialized;
    return Logger.getLogger("feedback.palio.application", "palio/application/text/logs");
  }
  
  /**
   * FINE passes because the child inherits level ALL from "feedback".
   */
  public static void feedback(String message) {
    getFeedbackLogger().log(Level.FINE, message);
  }
  
  public static void feedback(String message, Object... parameters) {
    getFeedbackLogger().log(Level.FINE, message, parameters);
  }
  
  /**
   * The Throwable variant logs at SEVERE rather than FINE.
   */
  public static void feedback(String message, Throwable thrown) {
    getFeedbackLogger().log(Level.SEVERE, message, thrown);
  }  

  /**
   * Posts the hint only in debug mode; at INFO it passes the log frame's filter.
   */
  private static void notification() {
    if (DebugUtils.isDebugEnabled())
      getLogger("palio.application").info("Traced error has occurred. Please send us your logs to help us improve the application.\nLogs are located in $USER_HOME/.torn/solvitix");
  }
  
  public static void feedbackNotify(String message) {
    getFeedbackLogger().log(Level.SEVERE, message);
    notification();
  }
  
  public static void feedbackNotify(String message, Throwable thrown) {
    feedback(message, thrown);
    notification();
  }  
}
