/*
 * Runs a single inspection for a key against the internal model held by a generation engine,
 * stores the new result in that model and returns the previous and new results as a pair. An empty
 * new result is dropped when nothing, or only an empty result, was stored before for that
 * inspection.
 */
package pl.com.obtalor.jpalio.model.groovy;

import java.util.concurrent.ExecutorService;

import pl.com.obtalor.jpalio.model.ApplicationSource;
import pl.com.obtalor.jpalio.model.engine.InternalModel;
import pl.com.obtalor.jpalio.model.engine.ModelGenerationEngine;
import pl.com.obtalor.jpalio.model.inspection.AbstractInspection;
import pl.com.obtalor.jpalio.model.inspection.AbstractInspectionEngine;
import pl.com.obtalor.jpalio.model.inspection.InspectionResult;
import pl.com.obtalor.jpalio.model.inspection.InspectionResultPair;

/**
 * The type parameters GroovyInternalModel and GroovyPublicModel hide the classes of the same
 * names, which is why the casts below spell out the full package.
 */
public class GroovyInspectionEngine<K, GroovyInternalModel, GroovyPublicModel> extends AbstractInspectionEngine<K, GroovyInternalModel, GroovyPublicModel> {

    public GroovyInspectionEngine(ApplicationSource applicationSource, ExecutorService executor) {
        super(applicationSource, executor);
    }

    @Override
    public InspectionResultPair makeInspection(AbstractInspection<K, GroovyInternalModel, GroovyPublicModel> inspection,
            K id, ModelGenerationEngine<K, GroovyInternalModel, GroovyPublicModel> modelGenerationEngine,
            ApplicationSource applicationSource) {

        InspectionResult inspectionResult = inspection.generateInspections(id, modelGenerationEngine);

        InspectionResult previousInspection =
                ((InternalModel) modelGenerationEngine.getInternalModel(id)).getInspectionResult(inspectionResult.getInspection());

        // With an empty new result, the method returns null when the model has no entry for the
        // inspection, or when the stored entry is also empty. When the old result had entries, the
        // empty one is stored and returned, so a cleared state is still reported.
        if(inspectionResult.getInspections().isEmpty()) {
            if(!((pl.com.obtalor.jpalio.model.groovy.GroovyInternalModel)modelGenerationEngine.getInternalModel(id)).isInspectionResultContainsKey(inspectionResult.getInspection())) {
                return null;
            } else if(previousInspection.getInspections().isEmpty()) {
                return null;
            }
        }
       ((pl.com.obtalor.jpalio.model.groovy.GroovyInternalModel)modelGenerationEngine.getInternalModel(id))
                   .putInspectionResult(inspectionResult.getInspection(), inspectionResult);
        // previousInspection is null when this inspection had no stored result yet.
        return new InspectionResultPair(previousInspection, inspectionResult);
    }
}
