/*
 * Marks the method name in every method call made on a local variable. For each such element it
 * builds a small element that carries only the start and end offsets of the method name. It then
 * records a METHOD_INVOKED_ON_LOCAL_VARIABLE entry with no message key against it, so the result
 * covers the name range rather than the whole call.
 */
package pl.com.obtalor.jpalio.model.palio.inspection;

import pl.com.obtalor.jpalio.model.AbstractModelElement;
import pl.com.obtalor.jpalio.model.inspection.DefaultInspectionResult;
import pl.com.obtalor.jpalio.model.inspection.DefaultInspectionResultEntry;
import pl.com.obtalor.jpalio.model.inspection.InspectionResultScheme;
import pl.com.obtalor.jpalio.model.palio.PalioInternalModel;
import pl.com.obtalor.jpalio.model.palio.PalioModelElement;
import pl.com.obtalor.jpalio.model.palio.PalioPublicModel;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelLocalVariableMethod;

/**
 * Inspekcja oznacza nazwę metody wywoływanej na zmiennej lokalnej w wyniku inspekcji.
 */
public class MethodInvokedOnLocalVariableInspection<K> extends AbstractPalioInspection<K> {
    /**
     * Carries only a name range; it exists so the result can be keyed by the method name span
     * alone.
     */
    private class PalioMethodNameElement extends PalioModelElement {
        private final int startOffset;
        private final int stopOffset;

        private PalioMethodNameElement(final int startOffset, final int stopOffset) {
            this.startOffset = startOffset;
            this.stopOffset = stopOffset;
        }

        @Override
        public int getNameStartOffset() {
            return startOffset;
        }

        @Override
        public int getNameEndOffset() {
            return stopOffset;
        }
    }

    @Override
    protected void inspectElement(DefaultInspectionResult<K, PalioInternalModel<K>, PalioPublicModel<K>> result, AbstractModelElement element) {
        if (element instanceof PalioModelLocalVariableMethod) {
            // A new instance is built for each call, with offsets copied from the method element
            // at inspection time.
            final PalioModelElement methodNameElement = new PalioMethodNameElement(
                    ((PalioModelLocalVariableMethod) element).getMethod().getNameStartOffset(),
                    ((PalioModelLocalVariableMethod) element).getMethod().getNameEndOffset());
            result.put(methodNameElement,
                    new DefaultInspectionResultEntry(this, InspectionResultScheme.METHOD_INVOKED_ON_LOCAL_VARIABLE, null));
        }
    }
}
