/*
 * Root of a generated Groovy model tree that also carries per-model data: inspection results keyed
 * by inspection, a list of model errors, an ANTLR debug tree and a line-to-offset converter.
 * Inspection results are read and written under a read-write lock, so inspection threads can share
 * the model. getLocalVariables walks the tree for field elements declared before a given offset.
 */
package pl.com.obtalor.jpalio.model.groovy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.antlr.runtime.tree.CommonTree;

import pl.com.obtalor.jpalio.model.engine.InternalModel;
import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.engine.ModelException;
import pl.com.obtalor.jpalio.model.engine.PublicModel;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyField;
import pl.com.obtalor.jpalio.model.groovy.element.statement.GroovyBlockStatement;
import pl.com.obtalor.jpalio.model.inspection.AbstractInspection;
import pl.com.obtalor.jpalio.model.inspection.InspectionResult;

public class GroovyInternalModel<K> extends GroovyBlockStatement implements InternalModel<K> {


    private LineToOffsetConverter lineToOffsetConverter;

    public LineToOffsetConverter getLineToOffsetConverter() {
        return lineToOffsetConverter;
    }

    public void setLineToOffsetConverter(LineToOffsetConverter lineToOffsetConverter) {
        this.lineToOffsetConverter = lineToOffsetConverter;
    }

    public GroovyInternalModel(int startOffset, int stopOffset) {
        super(startOffset, stopOffset);
        // Only access to inspectionResults goes through this lock; the error list, debug tree and
        // converter are read and written without it.
        this.lock = new ReentrantReadWriteLock();
        this.inspectionResults = new HashMap<AbstractInspection<K, InternalModel<K>, PublicModel<K>>, InspectionResult> (10);
        // Starts with a converter built from empty text, so the getter returns a converter before
        // setLineToOffsetConverter is first called.
        this.lineToOffsetConverter= new LineToOffsetConverter("");
    }

    private final ReentrantReadWriteLock lock;
    
    // jest to kontener na bledy wygenerowanego modelu
    private Map<AbstractInspection<K, InternalModel<K>, PublicModel<K>>, InspectionResult> inspectionResults;


    @Override
    public Set<Map.Entry<AbstractInspection<K, InternalModel<K>, PublicModel<K>>, InspectionResult>> getInspectionResultsEntrySet() {
        lock.readLock().lock();
        try {
            // Returns a snapshot of the entries, so callers may iterate it after the read lock is released.
            return new HashMap<AbstractInspection<K, InternalModel<K>, PublicModel<K>>, InspectionResult>(inspectionResults).entrySet();
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public InspectionResult getInspectionResult(AbstractInspection<?, ?, ?> abstractInspection){
        lock.readLock().lock();
        try {
            // Null means either no entry or a stored null result; isInspectionResultContainsKey
            // tells these two cases apart.
            return inspectionResults.get(abstractInspection);
        } finally {
            lock.readLock().unlock();
        }
    }

    public boolean isInspectionResultContainsKey(AbstractInspection<?, ?, ?> abstractInspection){
        lock.readLock().lock();
        try {
            return inspectionResults.containsKey(abstractInspection);
        } finally {
            lock.readLock().unlock();
        }
    }

    public void putInspectionResult(AbstractInspection<K, InternalModel<K>, PublicModel<K>> inspection,
            InspectionResult result){
        lock.writeLock().lock();
        try {
            // Replaces any earlier result for an inspection equal to this one, as decided by its
            // equals and hashCode.
            inspectionResults.put(inspection, result);
        } finally {
            lock.writeLock().unlock();
        }
    }

    private List<ModelException> errorList = new ArrayList<ModelException>(3);

    public List<ModelException> getErrorList() {
        // Returns the list itself, so changes made by callers change the model's errors.
        return errorList;
    }

    public void setErrorList(List<ModelException> errorList) {
        this.errorList = errorList;
    }

    private CommonTree debugCommonTree;

    public void setDebugTree(CommonTree debugCommonTree) {
        this.debugCommonTree = debugCommonTree;
    }

    public CommonTree getDebugTree() {
        return debugCommonTree;
    }

    /**
     * The TreeSet returns names sorted and collapses duplicates. Fields named x, a, x that start
     * before the offset give [a, x].
     */
    public Set<String> getLocalVariables(int useDeclarationsBefore) {
        Set<String> localVariables = new TreeSet<String>();
        fillGroovyLocalVariables(this, useDeclarationsBefore ,localVariables);
        return localVariables;
    }

    private static void fillGroovyLocalVariables(GroovyModelElement element, int useDeclarationsBefore,
            Set<String> result) {
        // A field's own children are not searched. A null or empty name is skipped.
        if(isGroovyLocalVariable(element)) {
            String localVariable = element.getName();
            if(localVariable != null && !localVariable.isEmpty()) {
                result.add(localVariable);
            }
        } else {
            for(GroovyModelElement child : element.getChildren()) {
                if(child == null) {
                    continue;
                }
                // Children are expected in source order. With children starting at 0, 10 and 25
                // and a bound of 20, the first two are searched and the scan of this element stops
                // at the third.
                if(child.getElementStart() < useDeclarationsBefore) {
                    fillGroovyLocalVariables(child, useDeclarationsBefore, result);
                } else {
                    // This return only ends the scan of the current element; the caller's loop
                    // goes on with its next child.
                    return;
                }

            }
        }
    }

    private static boolean isGroovyLocalVariable(GroovyModelElement element) {
        return element instanceof GroovyField;
    }
}
