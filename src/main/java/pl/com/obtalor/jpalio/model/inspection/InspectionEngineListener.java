/*
 * Callback for inspection engines: modelChanged passes one inspection's old and new results for a
 * key, lastInspectionMade marks the key's last inspection.
 */
package pl.com.obtalor.jpalio.model.inspection;

public interface InspectionEngineListener<K, IM, PM> {

    void modelChanged(AbstractInspectionEngine<K, IM, PM> inspectionEngine,
                      K object,
                      AbstractInspection<K, IM, PM> palioInspectionClass,
                      InspectionResult prevInspection,
                      InspectionResult inspectionResult);

    void lastInspectionMade(K object);

}
