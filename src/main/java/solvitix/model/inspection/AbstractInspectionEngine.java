/*
 * Keeps a list of inspection engine listeners and delivers both event kinds to them, always queued
 * onto the Swing event thread with invokeLater.
 */
package solvitix.model.inspection;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public abstract class AbstractInspectionEngine<K, IM, PM, I> implements InspectionEngine<K, IM, PM ,I> {
    /**
     * Plain ArrayList: add and remove are not synchronized, while iteration happens later on the
     * Swing thread.
     */
    private final List<InspectionEngineListener<K, IM, PM, I>> listeners = new ArrayList<InspectionEngineListener<K, IM, PM, I>>();

    @Override
    public void addInspectionEngineListener(InspectionEngineListener<K, IM, PM, I> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeModelGenerationEngineListener(InspectionEngineListener<K, IM, PM, I> listener) {
        listeners.remove(listener);
    }

    protected void fireModelChanged(final K object, final I palioInspectionClass, final InspectionResult previousInspection, final InspectionResult inspectionResult) {
        // invokeLater returns at once, so listeners see the event after the caller has moved on,
        // in the order the events were fired.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                for (InspectionEngineListener<K, IM, PM, I> listener : listeners) {
                    listener.modelChanged(AbstractInspectionEngine.this, object, palioInspectionClass, previousInspection, inspectionResult);
                }
            }
        });
    }

    /**
     * Tells listeners that the inspection loop found no pending step; the object passed is the
     * last modified one.
     */
    protected void fireLastInspectionMade(final K object) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                for (InspectionEngineListener<K, IM, PM, I> listener : listeners) {
                    listener.lastInspectionMade(object);
                }
            }
        });
    }
}
