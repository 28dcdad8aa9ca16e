/*
 * Keeps the listener list for a model generation engine and notifies each registered listener, in
 * registration order, when generation of an object completes or is cancelled. Subclasses call the
 * fire methods.
 */
package pl.com.obtalor.jpalio.model.engine;

import java.util.ArrayList;
import java.util.Collection;

public abstract class AbstractModelGenerationEngine<K, IM, PM> implements ModelGenerationEngine<K, IM, PM> {
    
    /**
     * A listener added twice is notified twice, and remove drops only its first copy.
     */
    private final Collection<ModelGenerationEngineListener<K, IM, PM>> listeners = new ArrayList<ModelGenerationEngineListener<K, IM, PM>>();
    
    public void addModelGenerationEngineListener(ModelGenerationEngineListener<K, IM, PM> listener) {
        listeners.add(listener);
    }
    
    public void removeModelGenerationEngineListener(ModelGenerationEngineListener<K, IM, PM> listener) {
        listeners.remove(listener);
    }
    
    protected void fireGenerationCompleted(K object) {
        for(ModelGenerationEngineListener<K, IM, PM> listener : listeners) {
            listener.generationCompleted(this, object);
        }
    }
    
    protected void fireGenerationCancelled(K object) {
        for(ModelGenerationEngineListener<K, IM, PM> listener : listeners) {
            listener.generationCancelled(this, object);
        }
    }

}
