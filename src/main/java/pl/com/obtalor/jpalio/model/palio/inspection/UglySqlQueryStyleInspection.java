/*
 * Warns when a string constant that looks like SQL is not written as a double-quoted string but is
 * passed to a module function parameter declared as SQL. For each constant element it checks, in
 * short-circuit order, that the value is a String, that the element is not a
 * PalioModelDoubleQuoteString, that the text contains a space, apostrophe or equals sign, and that
 * the enclosing method's function info marks that argument position as SQL. When all hold, it puts
 * a WARNING keyed by the element.
 */
package pl.com.obtalor.jpalio.model.palio.inspection;

import pl.com.obtalor.jpalio.lang.modules.annotations.ParamLanguage;
import pl.com.obtalor.jpalio.lang.modules.palio.ModuleFunctionInfo;
import pl.com.obtalor.jpalio.model.AbstractModelElement;
import pl.com.obtalor.jpalio.model.inspection.DefaultInspectionResult;
import pl.com.obtalor.jpalio.model.inspection.DefaultInspectionResultEntry;
import pl.com.obtalor.jpalio.model.inspection.InspectionResultScheme;
import pl.com.obtalor.jpalio.model.palio.PalioInternalModel;
import pl.com.obtalor.jpalio.model.palio.PalioPublicModel;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelConstant;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelDoubleQuoteString;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelMethod;

public class UglySqlQueryStyleInspection<K> extends AbstractPalioInspection<K> {
    @Override
    protected void inspectElement(final DefaultInspectionResult<K, PalioInternalModel<K>, PalioPublicModel<K>> result, final AbstractModelElement element) {
        if (element instanceof PalioModelConstant) {
            final Object value = ((PalioModelConstant) element).getValue();
            if (value instanceof String) {
                if (!(element instanceof PalioModelDoubleQuoteString) && isContainingSqlQuery((String) value) && isSqlAnnotationSetForArgument(element)) {
                    result.put(element, new DefaultInspectionResultEntry(this, InspectionResultScheme.WARNING, "semantic.error.sqlOutsideQuotes", element.getName()));
                }
            }
        }
    }

    private static boolean isSqlAnnotationSetForArgument(final AbstractModelElement element) {
        final PalioModelMethod method;
        try {
            // If the grandparent is not a method, the cast throws ClassCastException, which is
            // treated as "not an SQL argument".
            method = (PalioModelMethod) element.getParent().getParent();
        } catch (ClassCastException e) {
            return false;
        }

        final ModuleFunctionInfo moduleFunctionInfo = method.getModuleFunctionInfo();
        if (moduleFunctionInfo == null) {
            return false;
        }

        // Searches the method's parameters (the children of its parameter container) for the
        // element; its index there is the parameter index.
        int childIndex = 0;
        // If the element is not found, childIndex ends at the parameter count, and that index is
        // what gets passed to getParamLanguage.
        while (childIndex < method.getParameters().size() && !element.equals(method.getParameters().get(childIndex))) {
            childIndex += 1;
        }

        return moduleFunctionInfo.getParamLanguage(childIndex) == ParamLanguage.SQL;
    }


    /**
     * Any one of a space, an apostrophe or an equals sign is enough: select * from t matches by
     * its spaces, while a single word does not.
     */
    private static boolean isContainingSqlQuery(final String textBetweenBounds) {
        return textBetweenBounds.contains(" ")
                || textBetweenBounds.contains("'")
                || textBetweenBounds.contains("=");
    }
}
