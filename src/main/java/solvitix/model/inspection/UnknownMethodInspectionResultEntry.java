/*
 * Finding for an unrecognised method whose text is built from its parameters. The first parameter
 * is the method name, passed to a localized text. The remaining parameters are listed after it in
 * parentheses.
 */
package solvitix.model.inspection;

import solvitix.model.palio.inspection.PalioInspection;
import solvitix.util.Language;

/**
 * Specjalny komunikat wywoływany, gdy metoda nie została rozpoznana
 */
public class UnknownMethodInspectionResultEntry extends DefaultInspectionResultEntry {
    public UnknownMethodInspectionResultEntry(PalioInspection inspection,
                                              InspectionResultScheme scheme,
                                              String... parameters) {
        // The message key is null because getMessage is overridden and never reads it. The assert
        // runs only when assertions are enabled, after super has stored the array.
        super(inspection, scheme, null, parameters);
        assert parameters.length >= 1 : "You must past at least method name";
    }

    @Override
    public String getMessage() {
        StringBuilder builder = new StringBuilder();
        builder.append(Language.getText("semantic.error.unknownMethodName", parameters[0]));
        // A name alone yields empty parentheses.
        if (parameters.length == 1) {
            builder.append("()");
        } else {
            builder.append("(");
            for (int i = 1; i < parameters.length; ++i) {
                builder.append(parameters[i]);
                builder.append(", ");
            }
            // The trailing comma and space are replaced by the closing parenthesis. Parameters
            // foo, int, String give the localized text for foo followed by "(int, String)".
            builder.replace(builder.length() - 2, builder.length(), ")");
        }
        return builder.toString();
    }
}
