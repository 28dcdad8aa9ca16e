/*
 * Warns when a string constant that looks like SQL is written outside double quotes and is passed
 * to a module function parameter declared as SQL. inspectElement filters on the constant's kind
 * and contents. The SQL check then locates the constant among its grandparent method's children
 * and reads that position's parameter language.
 */
package solvitix.model.palio.inspection;

import solvitix.model.inspection.DefaultInspectionResult;
import solvitix.model.inspection.DefaultInspectionResultEntry;
import solvitix.model.inspection.InspectionResultScheme;
import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.element.PalioModelConstant;
import solvitix.model.palio.element.PalioModelDoubleQuoteString;
import solvitix.model.palio.element.PalioModelMethod;

import pl.com.obtalor.jpalio.lang.modules.PalioModuleFunctionInfo;
import pl.com.obtalor.jpalio.lang.modules.annotations.PalioParamLanguage;

public class UglySqlQueryStyleInspection extends AbstractPalioInspection {

    @Override
    protected void inspectElement(DefaultInspectionResult result, PalioModelElement element) {
        if (element instanceof PalioModelConstant) {
            Object value = ((PalioModelConstant) element).getValue();
            // Double-quoted strings are exempt, so only other string constants with SQL-like text
            // are considered.
            if (value instanceof String &&
                    !(element instanceof PalioModelDoubleQuoteString) &&
                    isContainingSqlQuery((String) value)) {
                if (isSqlAnnotationSetForArgument(element)) {
                    result.put(element, new DefaultInspectionResultEntry(
                            this,
                            InspectionResultScheme.WARNING,
                            "semantic.error.sqlOutsideQuotes",
                            element.getName()
                    ));
                }
            }
        }
    }

    private boolean isSqlAnnotationSetForArgument(PalioModelElement element) {
        PalioModelMethod method;
        try {
            // A grandparent that is not a method makes the cast throw, and that is read as "not an
            // SQL argument".
            method = (PalioModelMethod) element.getParent().getParent();
        } catch (ClassCastException e) {
            return false;
        }
        PalioModuleFunctionInfo palioModuleFunctionInfo = method.getPalioModuleFunctionInfo();
        if (palioModuleFunctionInfo == null)
            return false;
        // Scans the method's children for the element; if it is absent the index ends at the
        // children count.
        int childIndex = 0;
        while (childIndex < method.getChildren().size() &&
                !element.equals(method.getChildren().get(childIndex)))
            ++childIndex;
        // The child position is shifted down by one before the parameter-language lookup, so child
        // k is checked as parameter k-1.
        return palioModuleFunctionInfo.getParamLanguage(childIndex - 1) == PalioParamLanguage.SQL;
    }

    private boolean isContainingSqlQuery(String textBetweenBounds) {
        // The heuristic looks for any space, single quote or equals sign: "id=5" and "a b" match,
        // "users" does not.
        return textBetweenBounds.contains(" ") ||
                textBetweenBounds.contains("\'") ||
                textBetweenBounds.contains("=");
    }

}
