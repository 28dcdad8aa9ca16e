/*
 * Marks each method call whose resolved module function is flagged deprecated, keying the entry on
 * the call element and naming it. Calls without function info are skipped.
 */
package solvitix.model.palio.inspection;

import solvitix.model.inspection.DefaultInspectionResult;
import solvitix.model.inspection.DefaultInspectionResultEntry;
import solvitix.model.inspection.InspectionResultScheme;
import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.element.PalioModelMethod;

import pl.com.obtalor.jpalio.lang.modules.PalioModuleFunctionInfo;

/**
 * Generate inspections for deprecated methods;
 */
public class DeprecatedMethodInspection extends AbstractPalioInspection {

    /**
     * Inspect element.
     */
    protected void inspectElement(DefaultInspectionResult result, PalioModelElement element) {
        if (element instanceof PalioModelMethod) {
            PalioModuleFunctionInfo palioModuleFunctionInfo = ((PalioModelMethod) element).getPalioModuleFunctionInfo();
            // Without function info nothing is known about the call, so no entry is made.
            if (palioModuleFunctionInfo != null ) {
                if (palioModuleFunctionInfo.isDeprecated()) {
                    result.put(element, new DefaultInspectionResultEntry(this, InspectionResultScheme.DEPRECATED, "semantic.error.deprecatedMethod", element.getName()));
                }
            }
        }
    }
}
