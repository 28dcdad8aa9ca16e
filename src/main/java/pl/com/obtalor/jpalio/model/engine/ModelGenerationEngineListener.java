/*
 * Callback an engine calls when generation for an object completes or is cancelled.
 */
package pl.com.obtalor.jpalio.model.engine;

public interface ModelGenerationEngineListener<K, IM, PM> {
    public void generationCompleted(AbstractModelGenerationEngine<K, IM, PM> engine, K object);
    public void generationCancelled(AbstractModelGenerationEngine<K, IM, PM> engine, K object);
}
