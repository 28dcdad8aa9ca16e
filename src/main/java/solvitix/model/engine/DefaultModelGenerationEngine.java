/*
 * Generates models for keys in the background and publishes them on the Swing thread.
 * scheduleGeneration queues a GeneratorCommand on a single-thread scheduler after scheduleDelay
 * milliseconds and keeps its future per key. The command asks the subclass for a generator and
 * runs generate on the scheduler thread. It then stores the internal and public models in the two
 * maps on the Swing thread and fires the inherited completion event. cancelGeneration interrupts
 * or drops that future and fires the cancel event, and the getters return the last stored model
 * for a key.
 */
package solvitix.model.engine;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * Dadyny silnik (...Engine) generujacy model reprezentujacy dany plik.
 */
public abstract class DefaultModelGenerationEngine<K, IM, PM> extends AbstractModelGenerationEngine<K, IM, PM> {
    /**
     * Holds the latest future per key. A new schedule for the same key overwrites the entry
     * without cancelling the earlier future.
     */
    private final Map<K, ScheduledFuture<?>> scheduledGenerators = new HashMap<K, ScheduledFuture<?>>();
    /**
     * One worker thread, so generations for all keys run one at a time.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Written on the Swing thread by GeneratorCommand and read through the getters, so both model
     * maps are wrapped as synchronized maps.
     */
    private final Map<K, IM> internalModelMap = Collections.synchronizedMap(new HashMap<K, IM>());
    private final Map<K, PM> publicModelMap = Collections.synchronizedMap(new HashMap<K, PM>());

    private final int scheduleDelay;

    public class GeneratorCommand implements Runnable {
        K obj;
        ModelGenerator<IM, PM> modelGenerator;

        GeneratorCommand(K obj) {
            this.obj = obj;
        }

        @Override
        public void run() {
            try {
                modelGenerator = getModelGenerator(obj);
                modelGenerator.generate();
                // Captures the worker thread so the Swing runnable can check whether cancel(true)
                // interrupted the worker while it waited.
                final Thread temp = Thread.currentThread();
                if (temp.isInterrupted()) {
                    return;
                }
                try {
                    // invokeAndWait blocks the worker until the models are stored, so the next
                    // queued generation cannot start before this result is published. An interrupt
                    // during the wait raises InterruptedException, which ends the command quietly.
                    SwingUtilities.invokeAndWait(new Runnable() {
                        @Override
                        public void run() {
                            // Second check: an interrupt that arrived after generate returned
                            // still keeps a cancelled result out of the maps and suppresses the
                            // completion event.
                            if (temp.isInterrupted()) {
                                return;
                            }
                            internalModelMap.put(obj, modelGenerator.getInternalModel());
                            publicModelMap.put(obj, modelGenerator.getPublicModel());
                            fireGenerationCompleted(obj);
                        }
                    });
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (InterruptedException ignored) {
            }
        }
    }

    protected DefaultModelGenerationEngine(int scheduleDelay) {
        this.scheduleDelay = scheduleDelay;
    }

    @Override
    public void cancelGeneration(K object) {
        ScheduledFuture<?> objectSchedulerHandler = scheduledGenerators.get(object);
        if (objectSchedulerHandler != null) {
            // true interrupts a generator that is already running, while one that has not started
            // yet is simply dropped.
            objectSchedulerHandler.cancel(true);
        }
        // Fires even when no future was ever stored for the key.
        fireGenerationCancelled(object);
    }

    @Override
    public void scheduleGeneration(K object) {
        // Delay is in milliseconds: with scheduleDelay 500 the generator starts no earlier than
        // half a second after this call.
        ScheduledFuture<?> objectSchedulerHandler = scheduler.schedule(new GeneratorCommand(object), scheduleDelay, TimeUnit.MILLISECONDS);
        scheduledGenerators.put(object, objectSchedulerHandler);
    }

    public abstract ModelGenerator<IM, PM> getModelGenerator(K object);

    /**
     * wewnetrzna reprezentacja modelu danego pliku
     *
     * @param object
     * @return
     */
    public IM getInternalModel(K object) {
        return internalModelMap.get(object);
    }

    /**
     * Publiczna reprezentacja modelu danego pliku
     *
     * @param object
     * @return
     */
    public PM getPublicModel(K object) {
        return publicModelMap.get(object);
    }
}
