/*
 * Chooses a model generator for an object by the type id the application source reports. Palio
 * classic and static objects get a Palio generator and Groovy objects a Groovy generator. The
 * chosen generator then receives the object's text content. Scheduling comes from
 * ScheduledModelGenerationEngine.
 */
package pl.com.obtalor.jpalio.model.engine;

import java.util.concurrent.ScheduledExecutorService;

import pl.com.obtalor.jpalio.lang.Type;
import pl.com.obtalor.jpalio.model.ApplicationSource;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyModelGenerator;
import pl.com.obtalor.jpalio.model.palio.generator.PalioModelGenerator;

public class DefaultModelGenerationEngine<K, IM, PM> extends ScheduledModelGenerationEngine<K, IM, PM> {
    
    private final ApplicationSource source;
    
    public DefaultModelGenerationEngine(ApplicationSource source, ScheduledExecutorService executorService) {
        super(300, executorService);
        this.source = source;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public ModelGenerator<IM, PM> getModelGenerator(K object) {
        ModelGenerator<IM, PM> generator = null;
        final Long objectType = source.getObjectType(object);
        source.getObjectContentType(object);
        // Any other type id gives null and fetches no content. The type id must be non-null, or
        // the equals call throws.
        if(objectType.equals(Type.JPALIO_CLASSIC.getId()) || objectType.equals(Type.JPALIO_STATIC.getId())) {
            generator = (ModelGenerator<IM, PM>) new PalioModelGenerator<K>(source);
        } else if(objectType.equals(Type.GROOVY.getId())) {
            generator = (ModelGenerator<IM, PM>) new GroovyModelGenerator<K>(source);
        }
        if(generator != null) {
            generator.setModelContent(source.getObjectContent(object));
        }
        return generator;
    }
    
}
