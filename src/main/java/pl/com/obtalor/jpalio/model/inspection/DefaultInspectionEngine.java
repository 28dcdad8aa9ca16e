/*
 * Engine that fronts a Groovy and a jPALIO sub-engine built over the same ApplicationSource and
 * executor. Scheduling queues this engine's own invoker and also one on the sub-engine chosen by
 * the object's type. Groovy-local and Palio-local inspections are installed straight into the
 * sub-engines, while the generic install methods leave this engine's own lists as they are.
 * makeInspection hands Groovy objects to the Groovy sub-engine and re-fires its result pair to
 * this engine's listeners.
 */
package pl.com.obtalor.jpalio.model.inspection;

import java.util.concurrent.ExecutorService;

import pl.com.obtalor.jpalio.lang.Type;
import pl.com.obtalor.jpalio.model.ApplicationSource;
import pl.com.obtalor.jpalio.model.engine.ModelGenerationEngine;
import pl.com.obtalor.jpalio.model.groovy.GroovyInspectionEngine;
import pl.com.obtalor.jpalio.model.groovy.inspection.AbstractGroovyInspection;
import pl.com.obtalor.jpalio.model.palio.PalioInspectionEngine;
import pl.com.obtalor.jpalio.model.palio.inspection.AbstractPalioInspection;

public class DefaultInspectionEngine<K, IM, PM>
        extends AbstractInspectionEngine<K, IM, PM> {

    private GroovyInspectionEngine groovyInspectionEngine;
    private PalioInspectionEngine palioInspectionEngine;


    /**
     * Both sub-engines get this engine's executor, so all three engines' invokers run on the same
     * executor.
     */
    public DefaultInspectionEngine(ApplicationSource applicationSource, ExecutorService executor) {
        super(applicationSource, executor);
        groovyInspectionEngine = new GroovyInspectionEngine<K, IM, PM>(applicationSource, executor);
        palioInspectionEngine = new PalioInspectionEngine<K, IM, PM>(applicationSource, executor);
    }

    public void installGlobalInspection(AbstractInspection<K, IM, PM> inspection) {
    }

    public void installLocalInspection(AbstractInspection<K, IM, PM> inspection) {
    }

    public void installGroovyLocalInspection(AbstractGroovyInspection<K> inspection) {
        groovyInspectionEngine.installLocalInspection(inspection);
    }

    public void installPalioLocalInspection(AbstractPalioInspection<K> inspection) {
        palioInspectionEngine.installLocalInspection(inspection);
    }


    @Override
    public void scheduleInspection(K id, ModelGenerationEngine<K, IM, PM> modelGenerationEngine) {
        // One call schedules two invokers for the same key: this engine's and the sub-engine of the
        // object's language, whose inspections read only models of that language.
        super.scheduleInspection(id, modelGenerationEngine);
        // The constant is on the left, so a null type compares unequal and any non-Groovy type,
        // null included, goes to the Palio sub-engine.
        if (Type.GROOVY.getId().equals(applicationSource.getObjectType(id))) {
            groovyInspectionEngine.scheduleInspection(id, modelGenerationEngine);
        } else {
            palioInspectionEngine.scheduleInspection(id, modelGenerationEngine);
        }
    }


    @Override
    public InspectionResultPair makeInspection(AbstractInspection<K, IM, PM> abstractInspection,
                                               K id,
                                               ModelGenerationEngine<K, IM, PM> modelGenerationEngine,
                                               ApplicationSource applicationSource
    ) {
        InspectionResultPair inspectionResultPair = null;
        Long objectType = applicationSource.getObjectType(id);

        // Classic and static jPALIO types yield no pair; any type other than these and Groovy also
        // yields none here.
        if (objectType.equals(Type.JPALIO_CLASSIC.getId()) || objectType.equals(Type.JPALIO_STATIC.getId())) {
            // jPALIO objects are not inspected here
        } else if (objectType.equals(Type.GROOVY.getId())) {
            inspectionResultPair = groovyInspectionEngine.makeInspection(abstractInspection, id, modelGenerationEngine, applicationSource);
        }
        if (inspectionResultPair != null) {
            // The inspection is taken from the new result and cast to this engine's type
            // parameters; listeners receive the Groovy sub-engine's previous and new results.
            fireModelChanged(id, (AbstractInspection<K, IM, PM>) inspectionResultPair.getInspectionResult().getInspection(), inspectionResultPair.getPreviousInspection(), inspectionResultPair.getInspectionResult());
        }
        return null;
    }

}
