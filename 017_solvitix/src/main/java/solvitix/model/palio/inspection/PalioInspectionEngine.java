/*
 * Runs the six Palio inspections installed in the constructor and records each one's findings on
 * the object's internal model. For one object and one inspection, makeInspection computes a fresh
 * result and reads the stored result. It stores the new result and fires a change event with both
 * old and new. It skips this when the new result is empty and the previous one was empty or
 * absent, so that case produces no event.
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

public class PalioInspectionEngine extends
		DefaultInspectionEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel, PalioInspection> {

	public PalioInspectionEngine(SemanticAnalyzer semanticAnalyzer, Session session) {
		super(semanticAnalyzer);
		installLocalInspection(new ObjectInvocationInspection(session));
		installLocalInspection(new ParameterMeaningInspection(session));
		installLocalInspection(new ClassCastInspection());
		installLocalInspection(new DeprecatedMethodInspection());
		installLocalInspection(new UglySqlQueryStyleInspection());
		installLocalInspection(new SimilarGlobalVariableNameInspection());
	}

	@Override
	protected void makeInspection(
			AbstractInspection<OmeaObjectId, PalioInternalModel, PalioPublicModel> inspection,
			final OmeaObjectId id,
			ModelGenerationEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel> modelGenerationEngine) {

		InspectionResult inspectionResult = inspection.generateInspections(id, modelGenerationEngine);
		// The previous result is read before putInspectionResult overwrites it, so the event can
		// report the old value next to the new one.
		InspectionResult previousInspection = modelGenerationEngine.getInternalModel(id)
				.getInspectionResult(inspectionResult.getInspection());
		if (inspectionResult.getInspections().isEmpty()) {
			// Empty new result and no stored entry for this inspection: nothing changed, so no
			// store and no event.
			if (!modelGenerationEngine.getInternalModel(id).isInspectionResultContainsKey(
					inspectionResult.getInspection())) {
				// previously the inspection had no result for this object and now finds nothing
				return;
			}
			// Reached only when an entry is stored, so previousInspection is read from an existing
			// key; empty before and empty now also means no change.
			if (previousInspection.getInspections().isEmpty()) {
				// previously inspection found nothing, now still finds nothing
				return;
			}
		}
		// The stored key and the event both cast the result's inspection to PalioInspection, which
		// is the type every installed inspection is expected to report.
		modelGenerationEngine.getInternalModel(id).putInspectionResult((PalioInspection) inspectionResult.getInspection(),
				inspectionResult);
		fireModelChanged(id, (PalioInspection) inspectionResult.getInspection(), previousInspection, inspectionResult);
	}

}
