/*
 * Base for Palio inspections that check one model element at a time. generateInspections starts a
 * fresh result tied to this inspection and walks the internal model for the given id depth first,
 * visiting every child before its parent. Subclasses add entries in inspectElement, and they may
 * keep their own state across calls.
 */
package solvitix.model.palio.inspection;

import solvitix.model.engine.ModelGenerationEngine;
import solvitix.model.inspection.DefaultInspectionResult;
import solvitix.model.inspection.InspectionResult;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.PalioPublicModel;

import torn.omea.framework.core.OmeaObjectId;

/**
 * Abstract palio inspection.
 */
public abstract class AbstractPalioInspection extends PalioInspection {

    /**
     * Generate inspections.
     */
    public InspectionResult generateInspections(OmeaObjectId id, ModelGenerationEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel> modelEngine) {
        DefaultInspectionResult inspectionResult = new DefaultInspectionResult(this);
        // The internal model itself is the root element of the walk.
        walkElements(inspectionResult, modelEngine.getInternalModel(id));
        return inspectionResult;
    }

    /**
     * Recursive walking on element children.
     */
    protected void walkElements(DefaultInspectionResult result, PalioModelElement element) {
        // A null root, or a null child anywhere in the tree, stops the whole walk with this
        // exception.
        if (element == null) {
            throw new IllegalArgumentException("Error in model PalioModelMethod should not be null");
        }
        for (PalioModelElement child : element.getChildren()) {
            walkElements(result, child);
        }
        // Called after the children, so a subclass sees inner elements before the element that
        // holds them.
        inspectElement(result, element);
    }

    /**
     * Inspect element.
     */
    protected abstract void inspectElement(DefaultInspectionResult result, PalioModelElement element);
}
