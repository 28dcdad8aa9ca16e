/*
 * Registers the five local inspections run on each Palio model and decides when a new inspection
 * result replaces the stored one. makeInspection runs one inspection on the internal model for an
 * id and compares its entries with the result already held for that inspection. It stores and
 * announces the new result unless nothing would change, so listeners hear only about real changes.
 */
package solvitix.model.palio.inspection;

import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.model.engine.ModelGenerationEngine;
import solvitix.model.inspection.AbstractInspection;
import solvitix.model.inspection.DefaultInspectionEngine;
import solvitix.model.inspection.InspectionResult;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioPublicModel;
import solvitix.project.Session;

import torn.omea.framework.core.OmeaObjectId;

/**
 * Palio inspectionEngine.
 */
public class PalioInspectionEngine extends DefaultInspectionEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel, PalioInspection> {

    /**
     * Create new palio inspection engine.
     */
    public PalioInspectionEngine(SemanticAnalyzer semanticAnalyzer, Session session) {
        super(semanticAnalyzer);
        // The two object-lookup inspections read the session's known objects, so only they receive
        // the session.
        installLocalInspection(new ObjectInvocationInspection(session));
        installLocalInspection(new ParameterMeaningInspection(session));
        installLocalInspection(new ClassCastInspection());
        installLocalInspection(new DeprecatedMethodInspection());
        installLocalInspection(new SimilarGlobalVariableNameInspection());
    }

    /**
     * Make inspection.
     */
    protected void makeInspection(AbstractInspection<OmeaObjectId, PalioInternalModel, PalioPublicModel> inspection, OmeaObjectId id, ModelGenerationEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel> modelGenerationEngine) {
        // A fresh result is built on every call; the stored one is only replaced below.
        InspectionResult inspectionResult = inspection.generateInspections(id, modelGenerationEngine);

        // Read before the store so the change event can carry both the old and the new result.
        InspectionResult previousInspection = modelGenerationEngine.getInternalModel(id).getInspectionResult(inspectionResult.getInspection());

        if (inspectionResult.getInspections().isEmpty()) {
            // An empty result with nothing stored before is no change, so neither the store nor
            // the event happens.
            if (!modelGenerationEngine.getInternalModel(id).isInspectionResultContainsKey(inspectionResult.getInspection())) {
                return;
            }
            // An empty result replacing an empty one is also skipped. Example: previous result
            // with 2 entries, new result with 0, so the code goes on, storing the empty result and
            // firing the event, which clears the stale entries.
            if (previousInspection.getInspections().isEmpty()) {
                return;
            }
        }

        // The cast relies on the result's inspection being a PalioInspection, as each inspection
        // installed here is.
        modelGenerationEngine.getInternalModel(id).putInspectionResult((PalioInspection) inspectionResult.getInspection(), inspectionResult);
        fireModelChanged(id, (PalioInspection) inspectionResult.getInspection(), previousInspection, inspectionResult);
    }
}
