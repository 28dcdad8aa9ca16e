/*
 * Collects inspection findings for one PalioInspection, keyed by model element. A second finding
 * for the same element is merged into a MultipleInspectionResultEntry instead of replacing the
 * first.
 */
package solvitix.model.inspection;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import solvitix.model.AbstractModelElement;
import solvitix.model.palio.inspection.PalioInspection;

/**
 * Defaultowa implementacja wyniku inspekcji
 *
 */
public class DefaultInspectionResult implements InspectionResult {
    /**
     * ConcurrentHashMap rejects null keys and values, so put needs a non-null element and entry.
     */
    private final Map<AbstractModelElement, InspectionResultEntry> inspections = new ConcurrentHashMap<AbstractModelElement, InspectionResultEntry>();

    private final PalioInspection inspection;

    /**
     * <p>
     * Konstruktor tworzacy domyslna implementacje
     * </p>
     *
     * @param inspection
     */
    public DefaultInspectionResult(PalioInspection inspection) {
        this.inspection = inspection;
    }

    public PalioInspection getInspection() {
        return inspection;
    }

    /**
     * Zwraca porcje informacji na temat modelu w postaci zbioru par({@link AbstractModelElement},
     * {@link InspectionResultEntry})
     */
    public Set<Map.Entry<AbstractModelElement, InspectionResultEntry>> getInspections() {
        // Live view of the map, so later put calls show up in it.
        return inspections.entrySet();
    }

    public void put(AbstractModelElement key, InspectionResultEntry newInspection) {
        // Merge cases: a first finding is stored as is, and an existing multiple entry absorbs the
        // new one. A new multiple entry replaces a single old one and appends it, so the older
        // message comes last. Two single entries become a multiple in the order old, new.
        InspectionResultEntry prevInspection = inspections.get(key);
        if (prevInspection == null) {
            inspections.put(key, newInspection);
        } else if (prevInspection instanceof MultipleInspectionResultEntry) {
            ((MultipleInspectionResultEntry) prevInspection).addEntry(newInspection);
        } else if (newInspection instanceof MultipleInspectionResultEntry) {
            inspections.put(key, newInspection);
            ((MultipleInspectionResultEntry) newInspection).addEntry(prevInspection);
        } else {
            inspections.put(key, new MultipleInspectionResultEntry(prevInspection, newInspection));
        }
    }

    @Override
    public boolean containsKey(AbstractModelElement key) {
        return inspections.containsKey(key);
    }
}
