/*
 * Contract for engines that build models per object key: schedule or cancel generation, fetch the
 * internal and public models, and register listeners.
 */
package pl.com.obtalor.jpalio.model.engine;

public interface ModelGenerationEngine<K, IM, PM> {
    public void cancelGeneration(K object);
    public void scheduleGeneration(K object);
    public IM getInternalModel(K object);
    public PM getPublicModel(K object);
    public void addModelGenerationEngineListener(ModelGenerationEngineListener<K, IM, PM> listener);
    public void removeModelGenerationEngineListener(ModelGenerationEngineListener<K, IM, PM> listener);
}
