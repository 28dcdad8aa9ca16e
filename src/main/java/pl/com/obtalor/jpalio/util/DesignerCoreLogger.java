package pl.com.obtalor.jpalio.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Klasa przekierowuje logi do systemowego loggera pakietu 'pl.com.obtalor.jpalio'.
 * Kto chce, podpina handlery.
 *
 * Loggera można użyć za pomocą jednej z następujących dróg:
 * (a) użytkownicy używają metody feedback(...)
 *     (trafia do loggera 'feedback.pl.com.torn.jpalio'),
 * (b) programiści - używają loggera o danej nazwie (getLogger).
 */
public class DesignerCoreLogger {

    // Inicjalizacja głównego loggera
    static {
        // Creating the root logger first sets its bundle, so child loggers made by getLogger share
        // it.
        getLogger("pl.com.obtalor.jpalio");
    }

    /**
     * Ta metoda pozwala programistom pobrać loggera, w którym zapadną decyzje, co zrobić z logiem.
     *
     * @param loggerName nazwa
     * @return logger
     */
    public static Logger getLogger(final String loggerName) {
        // Only checked when assertions are enabled.
        assert loggerName.equals("pl.com.obtalor.jpalio") || loggerName.startsWith("pl.com.obtalor.jpalio.");
        return Logger.getLogger(loggerName, "pl/com/obtalor/jpalio");
    }

    /**
     * Logger dla logów, o których mają wiedzieć użytkownicy.
     */

    private static Logger getFeedbackLogger() {
        return Logger.getLogger("feedback.pl.com.torn.jpalio", "pl/com/obtalor/jpalio");
    }

    /**
     * Messages go through the logger's bundle, so they may be bundle keys.
     */
    public static void feedback(final String logMessage) {
        getFeedbackLogger().log(Level.FINE, logMessage);
    }

    public static void feedback(final String logMessage, final Object... params) {
        getFeedbackLogger().log(Level.FINE, logMessage, params);
    }

    public static void feedback(final String logMessage, final Throwable exception) {
        // Logged at SEVERE, unlike the FINE overloads above.
        getFeedbackLogger().log(Level.SEVERE, logMessage, exception);
    }
}
