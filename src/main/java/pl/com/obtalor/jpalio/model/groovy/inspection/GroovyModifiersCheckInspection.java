/*
 * Groovy inspection built on GroovyInspection, hence its signature with the raw GroovyPublicModel;
 * its inspectElement is empty, so every result it yields has no entries.
 */
package pl.com.obtalor.jpalio.model.groovy.inspection;

import pl.com.obtalor.jpalio.model.AbstractModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyInternalModel;
import pl.com.obtalor.jpalio.model.groovy.GroovyPublicModel;
import pl.com.obtalor.jpalio.model.inspection.DefaultInspectionResult;

public class GroovyModifiersCheckInspection<K>
    extends GroovyInspection<K>
{
    @Override
    protected void inspectElement(DefaultInspectionResult<K, GroovyInternalModel<K>, GroovyPublicModel> groovyResult, AbstractModelElement element) {
    }


}
