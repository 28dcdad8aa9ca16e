/*
 * Groovy inspection that keeps the ApplicationSource it is built with and relies on the
 * children-first element walk of DefaultInspection. Its inspectElement tests each element for
 * GroovyClass and writes no entry into the result, so every result it yields is empty.
 */
package pl.com.obtalor.jpalio.model.groovy.inspection;

import pl.com.obtalor.jpalio.model.AbstractModelElement;
import pl.com.obtalor.jpalio.model.ApplicationSource;
import pl.com.obtalor.jpalio.model.groovy.GroovyInternalModel;
import pl.com.obtalor.jpalio.model.groovy.GroovyPublicModel;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;
import pl.com.obtalor.jpalio.model.inspection.DefaultInspectionResult;

/**
 * @stereotype inspection
 */
public class GroovyClassInvocationInspection<K>
    extends AbstractGroovyInspection<K>
{
    private final ApplicationSource applicationSource;


    public GroovyClassInvocationInspection(ApplicationSource applicationSource) {
        this.applicationSource = applicationSource;
    }


    protected void inspectElement(DefaultInspectionResult<K, GroovyInternalModel<K>, GroovyPublicModel<K>> groovyResult, AbstractModelElement element) {
        if (element instanceof GroovyClass) {
        }
    }

}
