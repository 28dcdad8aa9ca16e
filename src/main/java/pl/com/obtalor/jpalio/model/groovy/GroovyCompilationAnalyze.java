/*
 * Holds the state for analysing a Groovy internal model: a map from local variable names to class
 * info, a list of import packages and the application source, all set in the constructor.
 * copyInspection flattens the model tree below the root into a list through the recursive
 * getAllChildren. addAllInspections gathers every element-to-entry pair from all inspection
 * results of a model into one set supplied by the caller.
 */
package pl.com.obtalor.jpalio.model.groovy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.groovy.GroovyClassInfo;
import pl.com.obtalor.jpalio.model.AbstractModelElement;
import pl.com.obtalor.jpalio.model.ApplicationSource;
import pl.com.obtalor.jpalio.model.engine.InternalModel;
import pl.com.obtalor.jpalio.model.engine.PublicModel;
import pl.com.obtalor.jpalio.model.inspection.AbstractInspection;
import pl.com.obtalor.jpalio.model.inspection.DefaultInspectionResult;
import pl.com.obtalor.jpalio.model.inspection.InspectionResult;
import pl.com.obtalor.jpalio.model.inspection.InspectionResultEntry;

public class GroovyCompilationAnalyze<K> {

    private final Map<String, GroovyClassInfo> localVariableRegistry;
    private final List<String> importPackages;
    private final ApplicationSource source;

    public GroovyCompilationAnalyze(ApplicationSource source) {
        this.source = source;
        this.localVariableRegistry = new HashMap<String, GroovyClassInfo>(20);
        this.importPackages = new ArrayList<String>(30);
    }

    public void make(GroovyInternalModel<K> model) throws ModelClassRegistryException {

        DefaultInspectionResult<K, GroovyInternalModel<K>, GroovyPublicModel> inspectionResult =
                new DefaultInspectionResult<K, GroovyInternalModel<K>, GroovyPublicModel>(null);
    }

    private void resolveGroovyModelElement(
              DefaultInspectionResult<K, GroovyInternalModel<K>, GroovyPublicModel> result
            , GroovyModelElement element)
            throws ModelClassRegistryException {

        // Java only checks this assert when assertions are enabled, for example with -ea;
        // otherwise a null element passes through unchecked.
        assert element != null : "Error in model, element should not be null";
    }

    /**
     * <p>
     * Method collects all model elements of internalModel.
     * </p>
     *
     * @param previousInternalModel previous GroovyInternal Model
     * @param internalModel model which inspection results is calculating
     */
    public void copyInspection(GroovyInternalModel<K> previousInternalModel,
            GroovyInternalModel<K> internalModel) {
        // Seven is only the starting capacity, and the list grows as elements are added.
        ArrayList<GroovyModelElement> modelElements     = new ArrayList<GroovyModelElement>(7);

        // The list receives descendants only, not the model root, in depth-first pre-order. For a
        // root with children A (which has child A1) and B, the list becomes [A, A1, B].
        getAllChildren(internalModel, modelElements);
    }

    /**
    * <p>Method add all inspections hapes inside model element including model element to <code>allInspections</code></p>
    *
    * @param internalModel containing model tree with inspections
    * @param allInspections all inspection results
    */
    private void addAllInspections(GroovyInternalModel<K> internalModel, TreeSet<Map.Entry<AbstractModelElement, InspectionResultEntry>> allInspections) {
        // getInspectionResultsEntrySet returns a copy made under the model's read lock, so results
        // put into the model during this loop do not disturb it.
        for(Map.Entry<AbstractInspection<K, InternalModel<K>, PublicModel<K>>, InspectionResult> insResult
            : internalModel.getInspectionResultsEntrySet()) {
            for(Map.Entry<AbstractModelElement, InspectionResultEntry> insEntry
                    : insResult.getValue().getInspections()) {
                // A TreeSet decides duplicates by its ordering, so entries that compare as equal
                // are kept only once.
                allInspections.add(insEntry);
            }
        }
    }

    /**
     * Recursion depth equals the depth of the tree. Elements whose getChildren returns the empty
     * default end the descent.
     */
    private static void getAllChildren(GroovyModelElement modelTreeElements
            , ArrayList<GroovyModelElement> modelElements) {
        for(GroovyModelElement groovyModelElement : modelTreeElements.getChildren()) {
            modelElements.add(groovyModelElement);
            getAllChildren(groovyModelElement, modelElements);
        }
    }
}
