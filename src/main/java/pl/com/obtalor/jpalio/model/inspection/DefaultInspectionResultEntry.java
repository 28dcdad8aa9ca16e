/*
 * A single finding: links the inspection that made it with a message, its parameters and an
 * InspectionResultScheme that supplies underline and text style.
 */
package pl.com.obtalor.jpalio.model.inspection;

public class DefaultInspectionResultEntry
        implements InspectionResultEntry {

    protected final String message;
    protected final String[] parameters;
    private final AbstractInspection<?, ?, ?> inspection;

    private final InspectionResultScheme scheme;

    public DefaultInspectionResultEntry(AbstractInspection<?, ?, ?> inspection, InspectionResultScheme scheme, String message, String... parameters) {
        this.scheme = scheme;
        this.message = message;
        this.parameters = parameters;
        this.inspection = inspection;
    }

    public AbstractInspection<?, ?, ?> getInspection() {
        return inspection;
    }

    /**
     * Message and parameters go through LanguageProxy.getText, so the message is the text to
     * translate; a null message returns null without calling language.
     */
    public String getMessage(LanguageProxy language) {
        if (message != null) {
            return language.getText(message, parameters);
        }
        return null;
    }

    public InspectionResultScheme.Underline getUnderline() {
        return scheme.getUnderline();
    }

    public InspectionResultScheme.TextStyle getStyle() {
        return scheme.getTextStyle();
    }

}
