/*
 * Marks method calls whose resolved module function is flagged as deprecated with a DEPRECATED
 * entry, using the call's name as the message argument. Calls that were not resolved to a module
 * function have no info and are skipped.
 */
package pl.com.obtalor.jpalio.model.palio.inspection;

import pl.com.obtalor.jpalio.lang.modules.palio.ModuleFunctionInfo;
import pl.com.obtalor.jpalio.model.AbstractModelElement;
import pl.com.obtalor.jpalio.model.inspection.DefaultInspectionResult;
import pl.com.obtalor.jpalio.model.inspection.DefaultInspectionResultEntry;
import pl.com.obtalor.jpalio.model.inspection.InspectionResultScheme;
import pl.com.obtalor.jpalio.model.palio.PalioInternalModel;
import pl.com.obtalor.jpalio.model.palio.PalioPublicModel;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelMethod;

/**
 * Inspekcja sprawdzająca czy wykrywana metoda {@link pl.com.obtalor.jpalio.model.palio.element.PalioModelMethod} nie kwalifikuje
 * się jako deprecated. Jeżeli tak, element zostaje oznaczony jako przestarzały.
 *
 */
public class PalioDeprecatedMethodInspection<K> extends AbstractPalioInspection<K> {

    @Override
    protected void inspectElement(DefaultInspectionResult<K, PalioInternalModel<K>, PalioPublicModel<K>> result, AbstractModelElement element) {
        // dla wywołań metod
        if (element instanceof PalioModelMethod) {
            // Null when the call was not resolved to a module function; the check below then
            // records nothing.
            final ModuleFunctionInfo moduleFunctionInfo = ((PalioModelMethod) element).getModuleFunctionInfo();
            // jest przypisana funkcja moduł i flaga przestarzałości
            if (moduleFunctionInfo != null && moduleFunctionInfo.isDeprecated()) {
                result.put(element, new DefaultInspectionResultEntry(
                        this,
                        InspectionResultScheme.DEPRECATED,
                        "semantic.error.deprecatedMethod",
                        element.getName()
                ));
            }
        }
    }
}
