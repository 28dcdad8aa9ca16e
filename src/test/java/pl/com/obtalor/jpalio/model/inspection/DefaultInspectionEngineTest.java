/*
 * Runs a model generation engine and an inspection engine, each on its own single-thread executor,
 * over one Groovy object whose text does not parse. It checks that the Groovy errors inspection
 * attaches one ILLEGAL result to that object's model. Generation is scheduled first, and its
 * completion listener schedules the inspection. The test then polls the model until the
 * inspection's result appears, since the inspection finishes later on the other thread.
 */
package pl.com.obtalor.jpalio.model.inspection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import pl.com.obtalor.jpalio.lang.Type;
import pl.com.obtalor.jpalio.model.AbstractModelElement;
import pl.com.obtalor.jpalio.model.ApplicationSource;
import pl.com.obtalor.jpalio.model.engine.AbstractModelGenerationEngine;
import pl.com.obtalor.jpalio.model.engine.DefaultModelGenerationEngine;
import pl.com.obtalor.jpalio.model.engine.InternalModel;
import pl.com.obtalor.jpalio.model.engine.ModelGenerationEngineListener;
import pl.com.obtalor.jpalio.model.engine.PublicModel;
import pl.com.obtalor.jpalio.model.groovy.inspection.GroovyMultipleErrorsInspection;

class DefaultInspectionEngineTest {

    /** One Groovy object, key 1, whose text lacks the right side of an assignment. */
    private static final ApplicationSource SOURCE = (ApplicationSource) Proxy.newProxyInstance(
            ApplicationSource.class.getClassLoader(), new Class<?>[] {ApplicationSource.class},
            (proxy, method, args) -> {
                // Only these three methods answer by name, and every other method returns null;
                // the object whose key is 1 is the one generated below.
                switch (method.getName()) {
                    case "getObjectType": return Type.GROOVY.getId();
                    case "getObjectContent": return "def total = \n";
                    case "getLastModifiedObject": return 1L;
                    default: return null;
                }
            });

    @Test
    void groovySyntaxErrorIsReportedAsIllegal() throws Exception {
        // With two executors, generation and inspection run off the test thread and off each
        // other; both are shut down before the assertions.
        ScheduledExecutorService modelThread = Executors.newSingleThreadScheduledExecutor();
        ScheduledExecutorService inspectionThread = Executors.newSingleThreadScheduledExecutor();
        DefaultModelGenerationEngine<Long, InternalModel<Long>, PublicModel<Long>> models =
                new DefaultModelGenerationEngine<>(SOURCE, modelThread);
        DefaultInspectionEngine<Long, InternalModel<Long>, PublicModel<Long>> inspections =
                new DefaultInspectionEngine<>(SOURCE, inspectionThread);
        GroovyMultipleErrorsInspection<Long> inspection = new GroovyMultipleErrorsInspection<>();
        // Installed before anything is scheduled, so it is in place when the listener schedules
        // the inspection.
        inspections.installGroovyLocalInspection(inspection);

        CountDownLatch generated = new CountDownLatch(1);
        models.addModelGenerationEngineListener(new ModelGenerationEngineListener<Long, InternalModel<Long>, PublicModel<Long>>() {
            // Runs on the model thread: it schedules this object's inspection against the engine,
            // then releases the latch.
            public void generationCompleted(AbstractModelGenerationEngine<Long, InternalModel<Long>, PublicModel<Long>> engine, Long object) {
                inspections.scheduleInspection(object, engine);
                generated.countDown();
            }

            public void generationCancelled(AbstractModelGenerationEngine<Long, InternalModel<Long>, PublicModel<Long>> engine, Long object) {
            }
        });
        models.scheduleGeneration(1L);
        // Waits up to ten seconds for generation; the latch alone does not show that the
        // inspection has run.
        assertTrue(generated.await(10, TimeUnit.SECONDS));

        InternalModel<Long> model = models.getInternalModel(1L);
        InspectionResult result = null;
        // Polls every 20 ms for up to ten seconds and leaves as soon as a result exists.
        for (long end = System.currentTimeMillis() + 10000; result == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            result = model.getInspectionResult(inspection);
        }
        // Stopped before asserting, so a failed check does not leave the executor threads running.
        modelThread.shutdownNow();
        inspectionThread.shutdownNow();
        assertNotNull(result);
        assertEquals(1, result.getInspections().size());
        // The single entry's key is the model itself, so the error is reported against the whole
        // object, and its underline must match the ILLEGAL scheme.
        Map.Entry<AbstractModelElement, InspectionResultEntry> entry = result.getInspections().iterator().next();
        assertSame(model, entry.getKey());
        assertEquals(InspectionResultScheme.ILLEGAL.getUnderline(), entry.getValue().getUnderline());
    }
}
