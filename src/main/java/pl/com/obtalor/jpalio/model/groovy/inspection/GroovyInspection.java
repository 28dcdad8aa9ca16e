/*
 * Base for Groovy inspections whose public model type parameter is the raw GroovyPublicModel
 * rather than GroovyPublicModel<K>.
 */
package pl.com.obtalor.jpalio.model.groovy.inspection;

import pl.com.obtalor.jpalio.model.groovy.GroovyInternalModel;
import pl.com.obtalor.jpalio.model.groovy.GroovyPublicModel;
import pl.com.obtalor.jpalio.model.inspection.DefaultInspection;

public abstract class GroovyInspection<K>
    extends DefaultInspection<K, GroovyInternalModel<K>, GroovyPublicModel>
{

}
