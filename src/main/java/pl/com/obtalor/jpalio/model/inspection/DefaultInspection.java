/*
 * Base of tree-walking inspections: generateInspections takes the key's internal model, visits
 * each element children-first and has inspectElement add entries to a fresh
 * DefaultInspectionResult tied to this inspection.
 */
package pl.com.obtalor.jpalio.model.inspection;

import pl.com.obtalor.jpalio.model.AbstractModelElement;
import pl.com.obtalor.jpalio.model.engine.ModelGenerationEngine;

public abstract class DefaultInspection<K, IM extends AbstractModelElement, PM>
    implements AbstractInspection<K, IM, PM>
{

    public InspectionResult generateInspections(K key, ModelGenerationEngine<K, IM, PM> modelEngine) {
        DefaultInspectionResult<K, IM, PM> inspectionResult = new DefaultInspectionResult<K, IM, PM>(this);
        walkElements(inspectionResult, modelEngine.getInternalModel(key));
        return inspectionResult;
    }


    /**
     * Post-order: for a root A with children B and C, where C has child D, inspectElement sees B,
     * D, C, A. A null element, including a null internal model for the key, throws
     * IllegalArgumentException.
     */
    protected void walkElements(DefaultInspectionResult<K, IM, PM> groovyResult, AbstractModelElement element) {
        if (element == null) {
            throw new IllegalArgumentException("Error in model element should not be null");
        }
        for (AbstractModelElement child : element.getChildren()) {
            walkElements(groovyResult, child);
        }
        inspectElement(groovyResult, element);
    }


    abstract protected void inspectElement(DefaultInspectionResult<K, IM, PM> groovyResult, AbstractModelElement element);

}
