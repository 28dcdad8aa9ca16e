package pl.com.obtalor.jpalio.model.groovy.inspection;

import pl.com.obtalor.jpalio.model.groovy.GroovyInternalModel;
import pl.com.obtalor.jpalio.model.groovy.GroovyPublicModel;
import pl.com.obtalor.jpalio.model.inspection.DefaultInspection;

/**
 * @stereotype inspection
 */
public abstract class AbstractGroovyInspection<K>
    extends DefaultInspection<K, GroovyInternalModel<K>, GroovyPublicModel<K>>
{

}
