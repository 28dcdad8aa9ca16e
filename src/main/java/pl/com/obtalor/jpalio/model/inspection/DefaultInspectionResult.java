/*
 * Collects one inspection's findings, mapping each model element to one result entry; put merges
 * several findings on the same element into a MultipleInspectionResultEntry.
 */
package pl.com.obtalor.jpalio.model.inspection;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import pl.com.obtalor.jpalio.model.AbstractModelElement;

public class DefaultInspectionResult<K, IM extends AbstractModelElement, PM>
        implements InspectionResult {

    /**
     * ConcurrentHashMap rejects null keys and values, so every put needs a non-null element and
     * entry.
     */
    private final Map<AbstractModelElement, InspectionResultEntry> inspections = new ConcurrentHashMap<AbstractModelElement, InspectionResultEntry>();
    private final AbstractInspection<K, IM, PM> inspection;


    public DefaultInspectionResult(AbstractInspection<K, IM, PM> inspection) {
        this.inspection = inspection;
    }

    public AbstractInspection<K, IM, PM> getInspection() {
        return inspection;
    }

    public Set<Map.Entry<AbstractModelElement, InspectionResultEntry>> getInspections() {
        return inspections.entrySet();
    }

    /**
     * Merging example: E1 is stored alone; adding E2 replaces it with Multiple(E1, E2); E3 is then
     * appended to that entry. If the new entry is already multiple and the stored one single, the
     * new one is stored and the old one appended to it.
     */
    public void put(AbstractModelElement key, InspectionResultEntry newInspection) {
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

    public boolean containsKey(AbstractModelElement key) {
        return inspections.containsKey(key);
    }

}
