/*
 * One inspection finding: a message key and its parameters, passed to Language.getText on each
 * getMessage call, plus a display scheme that supplies underline and text style.
 */
package solvitix.model.inspection;

import solvitix.util.Language;

public class DefaultInspectionResultEntry implements InspectionResultEntry {
    protected final String message;
    /**
     * The varargs array is kept as given, and subclasses read it directly.
     */
    protected final String[] parameters;
    private final AbstractInspection<?, ?, ?> inspection;
    private final InspectionResultScheme scheme;

    /**
     * <p>
     * Konstruktor tworzacy obiekt w formie: <code>message, parameters</code>
     * </p>
     *
     * @param message
     * @param parameters
     * @param inspection
     */
    public DefaultInspectionResultEntry(AbstractInspection<?, ?, ?> inspection,
                                        InspectionResultScheme scheme,
                                        String message,
                                        String... parameters) {
        this.scheme = scheme;
        this.message = message;
        this.parameters = parameters;
        this.inspection = inspection;
    }

    public AbstractInspection<?, ?, ?> getInspection() {
        return inspection;
    }


    /**
     * {@inheritDoc}
     */
    public String getMessage() {
        // Text is resolved on every call rather than stored once, so message holds the key and
        // parameters fill it in.
        return Language.getText(message, parameters);
    }

    public InspectionResultScheme.Underline getUnderline() {
        return scheme.getUnderline();
    }

    public InspectionResultScheme.TextStyle getStyle() {
        return scheme.getTextStyle();
    }
}
