/*
 * Reports a cast as redundant when the target type can already hold the casted expression's type,
 * and as illegal when neither type can hold the other. Only class-cast elements produce entries,
 * and a cast with an unresolved source or target type produces none.
 */
package solvitix.model.palio.inspection;

import solvitix.model.inspection.DefaultInspectionResult;
import solvitix.model.inspection.DefaultInspectionResultEntry;
import solvitix.model.inspection.InspectionResultScheme;
import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.element.PalioModelClassCast;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistryException;

/**
 * Generate inspections for class cast.
 */
public class ClassCastInspection extends AbstractPalioInspection {

    /**
     * Inspect element.
     */
    protected void inspectElement(DefaultInspectionResult result, PalioModelElement element) {
        try {
            if (element instanceof PalioModelClassCast) {
                PalioModelClassCast classCast = (PalioModelClassCast) element;
                // The source type is the inferred result class of the casted expression; either
                // side may be null, and then the cast is skipped.
                PalioClassInfo castedFrom = classCast.getCastedExpression().getResultClass();
                PalioClassInfo castedTo = classCast.getCastClass();
                if (castedFrom != null && castedTo != null) {
                    // Example: casting a String expression to Object is an upcast, so it is marked
                    // redundant; the entry is keyed on the cast-type node, not on the whole cast.
                    if (castedTo.isAssignableFrom(castedFrom)) {
                        result.put(classCast.getCastType(), new DefaultInspectionResultEntry(this, InspectionResultScheme.REDUNDANT, "semantic.error.redundantClassCast"));
                    } else {
                        // A downcast such as Object to String passes this test and adds nothing;
                        // two unrelated types give an illegal entry naming both classes.
                        if (!castedFrom.isAssignableFrom(castedTo)) {
                            result.put(element, new DefaultInspectionResultEntry(this, InspectionResultScheme.ILLEGAL, "semantic.error.illegalClassCast", castedFrom.getClassName(), castedTo.getClassName()));
                        }
                    }
                }
            }
        } catch (PalioClassRegistryException e) {
            // A registry failure is only printed, and this element gets no entry.
            e.printStackTrace();
        }
    }
}
