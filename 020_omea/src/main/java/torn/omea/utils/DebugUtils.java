/*
 * Flags debugging from a system property and supports a token scheme for detecting concurrent
 * modification. A lock call yields a token, an unlock call yields null, and the check throws
 * ConcurrentModificationException for any non-null token. With debugging on, the token is an
 * exception whose stack trace records where the lock was taken. The check can then mark the first
 * frame where the current call path departs from that one.
 */
package torn.omea.utils;

import java.util.ConcurrentModificationException;

/**
 * Some utilities to make testing and debugging easier.
 *
 */
public class DebugUtils {

    /**
     * Enabled when the system property "debug" is "yes".
     */
    private static boolean debugEnabled = "yes".equals(System.getProperty("debug"));

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    private final static Object concurrentModificationSupportStaticLock = new Object();

    public static Object concurrentModificationSupportLock() {
        // In debug mode each call builds a fresh exception so its stack trace captures the
        // caller's path; otherwise every call returns the one static object.
        return debugEnabled ?
                new ConcurrentModificationException("ConcurrentModificationSupportDebugException") :
                concurrentModificationSupportStaticLock;
    }

    public static Object concurrentModificationSupportUnlock() {
        return null;
    }

    public static void concurrentModificationSupportCheck(Object value) {
        if (value == null) {
            return;
        }
        // Without debugging the token has no trace to compare, so a bare exception is thrown.
        if (!debugEnabled) {
            throw new ConcurrentModificationException();
        }
        ConcurrentModificationException lowerException = (ConcurrentModificationException) value;
        ConcurrentModificationException upperException = new ConcurrentModificationException("ConcurrentModificationSupportDebugException");
        StackTraceElement[] lowerStackTrace = lowerException.getStackTrace();
        StackTraceElement[] upperStackTrace = upperException.getStackTrace();
        int maxSharedSize = Math.min(lowerStackTrace.length, upperStackTrace.length);
        int currentSharedSize;
        // Frames are compared from the array ends, outermost callers first; e.g. lengths 5 and 6
        // with the last three equal give currentSharedSize 3.
        for (currentSharedSize = 0; currentSharedSize < maxSharedSize; currentSharedSize++) {
            StackTraceElement lowerElement = lowerStackTrace[lowerStackTrace.length - 1 - currentSharedSize];
            StackTraceElement upperElement = upperStackTrace[upperStackTrace.length - 1 - currentSharedSize];
            if (!lowerElement.equals(upperElement)) {
                break;
            }
        }
        // Mark the first frame where this call path diverges from the one that took the lock
        if (currentSharedSize > 0) {
            // In that example, index 6-1-3 = 2 is the first upper frame past the shared part.
            StackTraceElement elementToSwap = upperStackTrace[upperStackTrace.length - 1 - currentSharedSize];
            elementToSwap = new StackTraceElement(
                    elementToSwap.getClassName(),
                    "______" + elementToSwap.getMethodName() + "_______",
                    elementToSwap.getFileName(),
                    elementToSwap.getLineNumber()
            );
            upperStackTrace[upperStackTrace.length - 1 - currentSharedSize] = elementToSwap;
            upperException.setStackTrace(upperStackTrace);
        }
        throw upperException;
    }

}
