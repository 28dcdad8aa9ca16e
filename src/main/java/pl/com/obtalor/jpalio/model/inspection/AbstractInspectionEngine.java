/*
 * Shared base of inspection engines: holds the ApplicationSource and ExecutorService, the
 * registered global and local inspections, a per-key state map and the listeners.
 * scheduleInspection resets a key's state and hands an InspectionInvoker for it to the executor.
 * Subclasses implement makeInspection to run one inspection for a key and report through
 * fireModelChanged and fireLastInspectionMade, both of which deliver to listeners later on the
 * Swing event dispatch thread.
 */
package pl.com.obtalor.jpalio.model.inspection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.swing.SwingUtilities;

import pl.com.obtalor.jpalio.model.ApplicationSource;
import pl.com.obtalor.jpalio.model.engine.InspectionInvoker;
import pl.com.obtalor.jpalio.model.engine.ModelGenerationEngine;

public abstract class AbstractInspectionEngine<K, IM, PM>
    implements InspectionEngine<K, IM, PM>
{
    /**
     * Runs each InspectionInvoker submitted by scheduleInspection.
     */
    protected ExecutorService executor;
    protected final ApplicationSource applicationSource;

    protected AbstractInspectionEngine(ApplicationSource applicationSource, ExecutorService executor) {
        this.applicationSource = applicationSource;
        this.executor = executor;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public ApplicationSource getApplicationSource() {
        return applicationSource;
    }


    /**
     * Kept in registration order with duplicates allowed, so a listener added twice is notified
     * twice and one remove call drops only its first occurrence.
     */
    private final Collection<InspectionEngineListener<K, IM, PM>> listeners = new ArrayList<>();


    public void addInspectionEngineListener(InspectionEngineListener<K, IM, PM> listener) {
        listeners.add(listener);
    }

    public void removeModelGenerationEngineListener(InspectionEngineListener<K, IM, PM> listener) {
        listeners.remove(listener);
    }

    /**
     * Listener callbacks run on the Swing event dispatch thread via invokeLater after this method
     * returns, so the calling thread never waits on listeners; the arguments are final so the
     * runnable can capture them.
     */
    protected void fireModelChanged(final K object,
                                    final AbstractInspection<K, IM, PM> palioInspectionClass,
                                    final InspectionResult previousInspection,
                                    final InspectionResult inspectionResult) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (InspectionEngineListener<K, IM, PM> listener : listeners) {
                    listener.modelChanged(AbstractInspectionEngine.this, object, palioInspectionClass, previousInspection, inspectionResult);
                }
            }
        });
    }

    /**
     * Same deferred delivery, telling listeners the last inspection for the key has been made.
     */
    public void fireLastInspectionMade(final K object) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (InspectionEngineListener<K, IM, PM> listener : listeners) {
                    listener.lastInspectionMade(object);
                }
            }
        });
    }

    /**
     * Per-key state used from several threads, hence the synchronized wrapper; iterating over it
     * still needs a lock on the map itself.
     */
    private final Map<K, InspectionNr> currentInspectionState = Collections.synchronizedMap(new HashMap<K, InspectionNr>());

    private final List<AbstractInspection<K, IM, PM>> globalInspections = Collections.synchronizedList(new ArrayList<AbstractInspection<K, IM, PM>>());

    private final List<AbstractInspection<K, IM, PM>> localInspections = Collections.synchronizedList(new ArrayList<AbstractInspection<K, IM, PM>>());

    /**
     * Returns the live synchronized map, not a copy, so changes made through it affect the engine.
     */
    public Map<K, InspectionNr> getCurrentInspectionState() {
        return currentInspectionState;
    }

    public List<AbstractInspection<K, IM, PM>> getGlobalInspections() {
        return globalInspections;
    }

    public List<AbstractInspection<K, IM, PM>> getLocalInspections() {
        return localInspections;
    }

    public void installGlobalInspection(AbstractInspection<K, IM, PM> inspection) {
        globalInspections.add(inspection);
    }

    public void installLocalInspection(AbstractInspection<K, IM, PM> inspection) {
        localInspections.add(inspection);
    }

    /**
     * The key's state is reset to InspectionNr(0, 0) before the invoker is submitted, so it is in
     * place before the invoker can run; rescheduling a key overwrites its earlier state.
     */
    public void scheduleInspection(K id, ModelGenerationEngine<K, IM, PM> modelGenerationEngine) {
        currentInspectionState.put(id, new InspectionNr(0, 0));
        executor.execute(new InspectionInvoker<K, IM, PM>(id, modelGenerationEngine, this));
    }

    /**
     * Only removes the key's state entry; a task already handed to the executor is not withdrawn
     * here.
     */
    public void cancelInspection(K object) {
        currentInspectionState.remove(object);
    }

    /**
     * Runs one inspection for the key; the ApplicationSource is passed explicitly alongside the
     * field.
     */
    public abstract InspectionResultPair makeInspection(final AbstractInspection<K, IM, PM> abstractInspection, K id, ModelGenerationEngine<K, IM, PM> modelGenerationEngine, ApplicationSource applicationSource);

}
