/*
 * Groovy inspection that, during the children-first walk of DefaultInspection, picks out
 * GroovyClass elements and iterates over the methods of each, passing over every other element
 * type. Its loop writes no entry, so its results stay empty.
 */
package pl.com.obtalor.jpalio.model.groovy.inspection;

import java.util.List;

import pl.com.obtalor.jpalio.model.AbstractModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyInternalModel;
import pl.com.obtalor.jpalio.model.groovy.GroovyPublicModel;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyMethod;
import pl.com.obtalor.jpalio.model.inspection.DefaultInspectionResult;

/**
 * @stereotype inspection
 */
public class GroovyDeprecatedMethodInspection<K>
    extends AbstractGroovyInspection<K>
{

    @Override
    protected void inspectElement(DefaultInspectionResult<K, GroovyInternalModel<K>, GroovyPublicModel<K>> groovyResult, AbstractModelElement element) {
        if (element != null && element instanceof GroovyClass) {
            GroovyClass groovyClass = ((GroovyClass) element);
            // The list from getMethods is iterated as returned, so it must not be null.
            List<GroovyMethod> methods = groovyClass.getMethods();
            for (GroovyMethod groovyMethod : methods) {
            }


        }
    }

}
