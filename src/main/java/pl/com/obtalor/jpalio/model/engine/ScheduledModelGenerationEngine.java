package pl.com.obtalor.jpalio.model.engine;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * Schedules model generation per key with a fixed delay and keeps the latest generated internal
 * and public models for each key.
 */
public abstract class ScheduledModelGenerationEngine<K, IM, PM> extends AbstractModelGenerationEngine<K, IM, PM> {

    /**
     * Holds the most recent future per key; a new schedule replaces and cancels the old handle.
     */
    private final Map<K, ScheduledFuture<?>> scheduledGenerators    = new HashMap<>();
    private final ScheduledExecutorService scheduler;
    /**
     * Both model maps are synchronized because they are written on the Swing event thread and may
     * be read from other threads.
     */
    private final Map<K, IM> internalModelMap                       = Collections.synchronizedMap(new HashMap<K, IM>());
    private final Map<K, PM> publicModelMap                         = Collections.synchronizedMap(new HashMap<K, PM>());
    private final int scheduleDelay;

    /**
     * Runs one generation for a key: builds the models off the event thread, then publishes them
     * on it.
     */
    public class GeneratorCommand implements Runnable {

        K obj;
        ModelGenerator<IM, PM> modelGenerator;

        GeneratorCommand(K obj) {
            this.obj = obj;
        }

        public void run() {
            try {
                modelGenerator = getModelGenerator(obj);
                // A null generator means the key has nothing to generate, so no models are stored
                // and no event is fired.
                if(modelGenerator == null) {
                    return;
                }
                modelGenerator.generate();
                final Thread workerThread = Thread.currentThread();
                // Checking after generate lets a cancel that arrived during generation drop the
                // result before it reaches the maps.
                if(workerThread.isInterrupted()){
                    return;
                }

                try {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            // Checks the worker thread again because a cancel can land while the
                            // task waits for the event thread.
                            if(workerThread.isInterrupted()){
                                return;
                            }
                            // Both maps are updated before the completion event, so listeners can
                            // read either model for this key.
                            internalModelMap.put(obj, modelGenerator.getInternalModel());                            
                            publicModelMap.put(obj, modelGenerator.getPublicModel());
                            fireGenerationCompleted(obj);
                        }
                    });
                } catch (InvocationTargetException ignored) {
                }
            } catch (InterruptedException ignored) {
            }
        }
    }

    protected ScheduledModelGenerationEngine (int scheduleDelay, ScheduledExecutorService executorService) {
        super();
        this.scheduler = executorService;
        this.scheduleDelay = scheduleDelay;
    }

    @Override
    public void cancelGeneration(K object) {
        ScheduledFuture<?> objectSchedulerHandler = scheduledGenerators.get(object);
        if(objectSchedulerHandler != null) {
            // Passing true interrupts a running generator; the worker checks that flag before
            // publishing.
            objectSchedulerHandler.cancel(true);
        }
        fireGenerationCancelled(object);
    }

    @Override
    public void scheduleGeneration(K object) {
        ScheduledFuture<?> objectSchedulerHandler =
                scheduler.schedule(new GeneratorCommand(object), scheduleDelay, TimeUnit.MILLISECONDS);
        ScheduledFuture<?> previousHandler = scheduledGenerators.put(object, objectSchedulerHandler);
        if(previousHandler != null) {
            previousHandler.cancel(true);
        }
    }

    public abstract ModelGenerator<IM, PM> getModelGenerator(K object);

    /**
     * <p>
     * Method retrieves internal model, that model contain complete model information
     * about application including set of public parameters.
     * </p>
     * @param object Object for which internal model should be retrieved.
     *
     * @return return internal model or null if internal model is not generated for given object.
     */
    @Override
    public IM getInternalModel(K object) {
        return internalModelMap.get(object);
    }

    /**
     * <p>
     * Method retrieves public model which is a set of public parameters available in module.
     * </p>
     * @param object Object for which public model should be retrieved.
     *
     * @return return public model or null if public model is not generated for given object.
     */
    @Override
    public PM getPublicModel(K object) {
        return publicModelMap.get(object);
    }
}
