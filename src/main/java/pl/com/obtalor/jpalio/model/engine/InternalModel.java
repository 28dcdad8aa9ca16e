/*
 * Model view used by inspections. It exposes every inspection's result, the errors collected as
 * ModelExceptions, a lookup of one inspection's result and the top-level model elements.
 */
package pl.com.obtalor.jpalio.model.engine;

import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.com.obtalor.jpalio.model.AbstractModelElement;
import pl.com.obtalor.jpalio.model.inspection.AbstractInspection;
import pl.com.obtalor.jpalio.model.inspection.InspectionResult;

public interface InternalModel<K> extends Model<K> {
    
    public Set<Map.Entry<AbstractInspection<K, InternalModel<K>, PublicModel<K>>, InspectionResult>> getInspectionResultsEntrySet();
    public List<ModelException> getErrorList();
    public InspectionResult getInspectionResult(AbstractInspection<?, ?, ?> inspection);
    public List<? extends AbstractModelElement> getChildren();
    
}
