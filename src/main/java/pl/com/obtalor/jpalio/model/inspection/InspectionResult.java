/*
 * Read side of one inspection's findings: its entries per model element and the inspection that
 * produced them.
 */
package pl.com.obtalor.jpalio.model.inspection;

import java.util.Map;
import java.util.Set;

import pl.com.obtalor.jpalio.model.AbstractModelElement;

public interface InspectionResult {

    Set<Map.Entry<AbstractModelElement, InspectionResultEntry>> getInspections();

    boolean containsKey(AbstractModelElement modelElement);

    AbstractInspection<?, ?, ?> getInspection();

}
