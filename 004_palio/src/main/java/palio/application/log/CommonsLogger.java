/*
 * Sets up the application's java.util.logging tree: the root logger's level, a "feedback" logger
 * written to feedback.log in the home directory, the log window's handler and the debug file
 * handler. initialize must run once, before getLogger or getFeedbackLogger, which hand out loggers
 * that use the "palio/application/text/logs" resource bundle.
 */
package palio.application.log;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import palio.application.Home;

import torn.omea.utils.DebugUtils;
import torn.omea.utils.OmeaLogger;

public class CommonsLogger {
	private static boolean initialized = false;
	private static Logger feedbackLogger;

	public static void initialize() {
		assert !initialized;
		// The flag is set before the getLogger calls below because getLogger asserts it.
		initialized = true;

		// Loggers without their own level inherit this one, so outside debug mode records below
		// WARNING are dropped; the feedback logger sets ALL itself and is not affected.
		Logger.getLogger("").setLevel(DebugUtils.isDebugEnabled() ? Level.ALL : Level.WARNING);
		feedbackLogger = Logger.getLogger("feedback");
		feedbackLogger.setLevel(Level.ALL);

		try {
			FileHandler h = new FileHandler(Home.getHomeDirectory() + "/feedback.log");
			h.setFormatter(new SimpleFormatter());
			feedbackLogger.addHandler(h);
		}
		catch (IOException e) {
			getLogger("palio.application").log(Level.WARNING, "feedback-logs-initialization", e);
		}
		getLogger("palio.application").addHandler(LogFrame.getInstance().getLogHandler());
		OmeaLogger.getLogger("torn.omea").addHandler(LogFrame.getInstance().getLogHandler());

		DebugLogger.installHandler("palio.application");
		DebugLogger.installHandler("torn.omea");
	}

	public static Logger getLogger(String name) {
		assert initialized;
		assert name.equals("palio.application") || name.startsWith("palio.application.");
		return Logger.getLogger(name, "palio/application/text/logs");
	}

	public static Logger getFeedbackLogger() {
		assert initialized;
		// This name is a dot-child of "feedback", so its records also reach the feedback.log
		// handler attached to that parent.
		return Logger.getLogger("feedback.palio.application", "palio/application/text/logs");
	}
}
