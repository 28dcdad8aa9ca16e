/*
 * Operations an inspection engine offers callers: schedule or cancel inspection of a key against a
 * model generation engine, and add or remove listeners.
 */
package pl.com.obtalor.jpalio.model.inspection;

import pl.com.obtalor.jpalio.model.engine.ModelGenerationEngine;

public interface InspectionEngine<K, IM, PM>
{

    void cancelInspection(K id);

    void scheduleInspection(K id, ModelGenerationEngine<K, IM, PM> modelGenerationEngine);

    void addInspectionEngineListener(InspectionEngineListener<K, IM, PM> listener);

    void removeModelGenerationEngineListener(InspectionEngineListener<K, IM, PM> listener);
}
