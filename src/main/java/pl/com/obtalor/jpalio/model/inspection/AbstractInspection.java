/*
 * One inspection: produces an InspectionResult for a key from a ModelGenerationEngine's models.
 */
package pl.com.obtalor.jpalio.model.inspection;

import pl.com.obtalor.jpalio.model.engine.ModelGenerationEngine;

public interface AbstractInspection<K, IM, PM> {

    InspectionResult generateInspections(K key, ModelGenerationEngine<K, IM, PM> modelGenerationEngine);

}
