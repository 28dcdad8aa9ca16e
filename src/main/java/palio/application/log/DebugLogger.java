/*
 * When debug mode is on, attaches a single shared debug.log file handler in the home directory to
 * the named loggers. The handler is created on the first call, and every later call reuses it.
 */
package palio.application.log;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import palio.application.Home;

import torn.omea.utils.DebugUtils;

public class DebugLogger {
	private static Handler debugHandler = null;
	private static boolean initialized = false;

	public static void installHandler(String loggerName) {
		if (!DebugUtils.isDebugEnabled()) {
			return;
		}
		synchronized (DebugLogger.class) {
			// Checked under the class lock so the file is opened only once; if opening fails, the
			// flag is already set, so later calls never retry and attach nothing.
			if (!initialized) {
				initialized = true;
				try {
					debugHandler = new FileHandler(Home.getHomeDirectory() + "/debug.log");
					debugHandler.setFormatter(new SimpleFormatter());
				}
				catch (IOException e) {
					CommonsLogger.getLogger("palio.application").log(Level.WARNING, "debug-logs-initialization", e);
				}
			}
		}
		if (debugHandler != null) {
			Logger.getLogger(loggerName).addHandler(debugHandler);
		}
	}
}
