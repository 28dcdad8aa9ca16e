/*
 * Groovy inspection built with an ApplicationSource; its inspectElement is empty, so the walk
 * inherited from DefaultInspection visits every element and each result it yields has no entries.
 */
package pl.com.obtalor.jpalio.model.groovy.inspection;

import pl.com.obtalor.jpalio.model.AbstractModelElement;
import pl.com.obtalor.jpalio.model.ApplicationSource;
import pl.com.obtalor.jpalio.model.groovy.GroovyInternalModel;
import pl.com.obtalor.jpalio.model.groovy.GroovyPublicModel;
import pl.com.obtalor.jpalio.model.inspection.DefaultInspectionResult;

public class GroovyMethodInvocationInspection<K>
    extends AbstractGroovyInspection<K>
{
    /**
     * Set once by the constructor and held for the inspection's lifetime.
     */
    private final ApplicationSource applicationSource;


    public GroovyMethodInvocationInspection(ApplicationSource applicationSource) {
        this.applicationSource = applicationSource;
    }


    protected void inspectElement(DefaultInspectionResult<K, GroovyInternalModel<K>, GroovyPublicModel<K>> groovyResult, AbstractModelElement element) {
    }

}
