package pl.com.obtalor.jpalio.util;

import java.util.logging.Logger;

public class CoreLogger {

    static {
        // Creates the root logger with its resource bundle on class load, so child loggers pick up
        // the same bundle.
        getLogger("pl.com.obtalor.jpalio");
    }

    public static Logger getLogger(String logger) {
        // Only names within the pl.com.obtalor.jpalio hierarchy are allowed, and this is checked only
        // when assertions are enabled.
        assert logger.equals("pl.com.obtalor.jpalio") || logger.startsWith("pl.com.obtalor.jpalio.");
        return Logger.getLogger(logger, "pl/com/obtalor/jpalio");
    }

    public static Logger getFeedbackLogger() {
        return Logger.getLogger("feedback.pl.com.torn.jpalio", "pl/com/obtalor/jpalio");
    }

}
