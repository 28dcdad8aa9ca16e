/*
 * Holds the debug mode, read once from the "debug" system property, and uses it to choose between
 * cheap and diagnostic checks. The concurrent-modification helpers work as a set.
 * concurrentModificationLock yields a marker: a fresh exception carrying the current stack in
 * debug mode, otherwise a shared object. concurrentModificationUnlock yields null, and
 * concurrentModificationCheck throws when handed a non-null marker. In debug mode the thrown
 * exception marks the frame where the checking call path leaves the path that took the marker.
 */
package torn.omea.utils;

import java.util.ConcurrentModificationException;

import javax.swing.SwingUtilities;

public class DebugUtils {

  public static enum DebugMode {
    CONSOLE_FEEDBACK /* All the information gathering is enable and it is sent to the feedback module. */,
    FEEDBACK /* No information gatherind, only feedback module is enabled */,
    NONE /* Only release version */,
  }

  private static DebugMode debugMode;

  static {
    // Matching is case-sensitive: "yes", "true" or "CONSOLE_FEEDBACK" select CONSOLE_FEEDBACK,
    // "FEEDBACK" selects FEEDBACK, and anything else, including an unset property, selects NONE.
    final String debug = System.getProperty("debug");
    if ("yes".equals(debug) || "true".equals(debug) || DebugMode.CONSOLE_FEEDBACK.name().equals(debug)) {
      debugMode = DebugMode.CONSOLE_FEEDBACK;
    } else if (DebugMode.FEEDBACK.name().equals(debug)) {
      debugMode = DebugMode.FEEDBACK;
    } else {
      debugMode = DebugMode.NONE;
    }
  }

  private static final Object concurrentModificationSupportStaticLock = new Object();

  private DebugUtils() {
  }

  public static DebugMode getDebugMode() {
    return debugMode;
  }

  public static boolean isDebugEnabled() {
    return DebugUtils.debugMode != DebugMode.NONE;
  }

  public static Object concurrentModificationLock() {
    return isDebugEnabled() ? new ConcurrentModificationException("ConcurrentModificationSupportDebugException")
      : concurrentModificationSupportStaticLock;
  }

  public static Object concurrentModificationUnlock() {
    return null;
  }

  public static void concurrentModificationCheck(final Object value) {
    if (value == null) {
      return;
    }
    if (!isDebugEnabled()) {
      throw new ConcurrentModificationException();
    }
    // debugMode never changes after class initialization, so a marker from
    // concurrentModificationLock seen here in debug mode is an exception.
    final ConcurrentModificationException lowerException = (ConcurrentModificationException) value;
    final ConcurrentModificationException upperException = new ConcurrentModificationException(
      "ConcurrentModificationSupportDebugException");

    final StackTraceElement[] lowerStackTrace = lowerException.getStackTrace();
    final StackTraceElement[] upperStackTrace = upperException.getStackTrace();

    int currentSharedSize = 0;
    final int maxSharedSize = Math.min(lowerStackTrace.length, upperStackTrace.length);

    // Counts common frames from the outermost end; StackTraceElement equality includes the line
    // number. E.g. lower [lock, f, g, main] and upper [check, h, g, main] share main and g, so the
    // count is 2 and h is renamed "______h_______".
    for (; currentSharedSize < maxSharedSize; currentSharedSize++) {
      final StackTraceElement lowerElement = lowerStackTrace[lowerStackTrace.length - 1 - currentSharedSize];
      final StackTraceElement upperElement = upperStackTrace[upperStackTrace.length - 1 - currentSharedSize];

      if (!lowerElement.equals(upperElement)) {
        break;
      }
    }

    if (currentSharedSize > 0) {
      StackTraceElement elementToSwap = upperStackTrace[upperStackTrace.length - 1 - currentSharedSize];
      elementToSwap = new StackTraceElement(elementToSwap.getClassName(),
        "______" + elementToSwap.getMethodName() + "_______", elementToSwap.getFileName(), elementToSwap.getLineNumber());
      upperStackTrace[upperStackTrace.length - 1 - currentSharedSize] = elementToSwap;

      upperException.setStackTrace(upperStackTrace);
    }

    throw upperException;
  }

  public static void eventDispatchThreadCheck() {
    if (!SwingUtilities.isEventDispatchThread()) {
      // Only logs a stack dump and the notification; execution continues off the event thread.
      OmeaLogger.feedbackNotify("Not a dispatch thread", new Throwable("Dump stack"));
    }
  }
}
