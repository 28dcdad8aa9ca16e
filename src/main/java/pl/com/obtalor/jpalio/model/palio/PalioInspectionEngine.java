package pl.com.obtalor.jpalio.model.palio;

import java.util.concurrent.ExecutorService;

import pl.com.obtalor.jpalio.model.ApplicationSource;
import pl.com.obtalor.jpalio.model.engine.InternalModel;
import pl.com.obtalor.jpalio.model.engine.ModelGenerationEngine;
import pl.com.obtalor.jpalio.model.inspection.AbstractInspection;
import pl.com.obtalor.jpalio.model.inspection.AbstractInspectionEngine;
import pl.com.obtalor.jpalio.model.inspection.InspectionResult;
import pl.com.obtalor.jpalio.model.inspection.InspectionResultPair;

public class PalioInspectionEngine<K, PalioInternalModel, PalioPublicModel> extends AbstractInspectionEngine<K, PalioInternalModel, PalioPublicModel> {

	public PalioInspectionEngine(ApplicationSource applicationSource, ExecutorService executor) {
		super(applicationSource, executor);
	}

	/**
	 * Make single inspection.
	 * Fill inspection result in internal model.
	 * Method return {@link InspectionResultPair}:
	 * first object is previous result (may be <code>null</code>), second is current result.
	 * Method returns <code>null</code> if the new result is empty and there is no previous non-empty result.
	 * 
	 * @param inspection inspection made to model with id <code>id</code>
	 * @param id model id
	 * @param modelGenerationEngine model generation engine made model with id <code>id</code>
	 * @param applicationSource application source made model with id <code>id</code>
	 * 
	 * @return Two inspection object (previous inspection in engine pair and new inspection in second) or <code>null</code>
	 */
	@Override
	public InspectionResultPair makeInspection(AbstractInspection<K, PalioInternalModel, PalioPublicModel> inspection,
										K id,
										ModelGenerationEngine<K, PalioInternalModel, PalioPublicModel> modelGenerationEngine,
										ApplicationSource applicationSource) {
		// The previous result is read before the new one is stored, so the pair holds the old
		// value.
		InspectionResult inspectionResult = inspection.generateInspections(id, modelGenerationEngine);
		InspectionResult previousInspection = ((InternalModel)modelGenerationEngine.getInternalModel(id)).getInspectionResult(inspectionResult.getInspection());
		// An empty new result is stored only when it replaces a non-empty one, which lets
		// listeners clear old marks; otherwise null means nothing changed.
		if(inspectionResult.getInspections().isEmpty()) {
			// With no stored key, previousInspection is null, so this check must come before the
			// isEmpty call below.
			if(!((pl.com.obtalor.jpalio.model.palio.PalioInternalModel)modelGenerationEngine.getInternalModel(id)).isInspectionResultContainsKey(inspectionResult.getInspection())) {
				return null;
			} else {
				if(previousInspection.getInspections().isEmpty()) {
					return null;
				}
			}
		}
		((pl.com.obtalor.jpalio.model.palio.PalioInternalModel)modelGenerationEngine.getInternalModel(id)).putInspectionResult(inspectionResult.getInspection(), inspectionResult);
		return new InspectionResultPair(previousInspection, inspectionResult);
	}
}
