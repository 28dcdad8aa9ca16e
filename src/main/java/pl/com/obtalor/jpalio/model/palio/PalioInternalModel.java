package pl.com.obtalor.jpalio.model.palio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.antlr.runtime.tree.CommonTree;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.palio.SharedPalioClassInfo;
import pl.com.obtalor.jpalio.model.engine.InternalModel;
import pl.com.obtalor.jpalio.model.engine.ModelException;
import pl.com.obtalor.jpalio.model.engine.PublicModel;
import pl.com.obtalor.jpalio.model.inspection.AbstractInspection;
import pl.com.obtalor.jpalio.model.inspection.InspectionResult;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelBraceBlock;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelConstant;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelLocalVariable;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelMethod;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelParameterContainer;
import pl.com.obtalor.jpalio.model.palio.element.superPalio.SuperPalioModelAssignment;

/**
 * Palio model internal model type
 * 
 * @param <K>
 */
public class PalioInternalModel<K> extends PalioModelBraceBlock implements InternalModel<K> {

	/**
	 * Guards inspectionResults so that reads can run concurrently while writes are exclusive.
	 */
	private final ReentrantReadWriteLock lock;
	
	/** Map of inspection results */
	private final HashMap<AbstractInspection<K, InternalModel<K>, PublicModel<K>>, InspectionResult> inspectionResults;
	
	/** Palio ANTLR tree to debug */
	private CommonTree debugCommonTree;
	
	public PalioInternalModel(int startOffset, int stopOffset) {
		super(startOffset, stopOffset);
		lock = new ReentrantReadWriteLock();
		inspectionResults = new HashMap<>(20);
	}
	
	/**
	 * @return set of entries added to internal model as inspection
	 */
	@Override
	public Set<Map.Entry<AbstractInspection<K, InternalModel<K>, PublicModel<K>>, InspectionResult>> getInspectionResultsEntrySet() {
		// A copy is taken under the lock, so iterating it later needs no lock.
		lock.readLock().lock();
		try {
			return new HashMap<>(inspectionResults).entrySet();
		} finally {
			lock.readLock().unlock();
		}
	}
	
	/**
	 * Return inspection result from internal model for given <code>abstractInspection</code>
	 * 
	 * @param abstractInspection inspection to look for
	 * 
	 * @return inspection result for <code>abstractInspection</code> or <code>null</code> if not contains
	 */
	@Override
	public InspectionResult getInspectionResult(AbstractInspection<?, ?, ?> abstractInspection) {
		lock.readLock().lock();
		try {
			return inspectionResults.get(abstractInspection);
		} finally {
			lock.readLock().unlock();
		}
	}
	
	/**
	 * <code>true</code> if inspection result contain given <code>abstractInspection</code> as key 
	 * 
	 * @param abstractInspection inspection as key to list
	 * 
	 * @return <code>true</code> if inspection list contain given <code>abstractInspection</code> as key 
	 */
	public boolean isInspectionResultContainsKey(AbstractInspection<?, ?, ?> abstractInspection) {
		lock.readLock().lock();
		try {
			return inspectionResults.containsKey(abstractInspection);
		} finally {
			lock.readLock().unlock();
		}
	}
	
	/**
	 * Put new <code>result</code> to internal model with description <code>inspection</code>
	 * Put operation is guarded by a write lock
	 * 
	 * @param inspection description of inspection <code>result</code>
	 * @param result inspection result entry corresponding for <code>inspection</code> 
	 */
	public void putInspectionResult(AbstractInspection<K, InternalModel<K>, PublicModel<K>> inspection, InspectionResult result) {
		lock.writeLock().lock();
		try {
			inspectionResults.put(inspection, result);
		} finally {
			lock.writeLock().unlock();
		}
	}
	
	/**
	 * Not guarded by the lock; the setter replaces the whole list.
	 */
	private List<ModelException> errorList = new ArrayList<>(3);
	/**
	 * @return list containing all generation errors during construct internal model
	 */
	@Override
	public List<ModelException> getErrorList() {
		return errorList;
	}
	
	public void setErrorList(List<ModelException> errorList) {
		this.errorList = errorList;
	}
	
	/**
	 * Set debug tree
	 * 
	 * @param commonTree debug tree
	 */
	public void setDebugTree(CommonTree commonTree) {
		this.debugCommonTree = commonTree;
	}
	
	/**
	 * @return raw ANTLR tree object
	 */
	public CommonTree getDebugTree() {
		return debugCommonTree;
	}
	
	/**
	 * Return list of local variables in Palio model
	 * 
	 * @param useDeclarationsBefore token position key to midify list
	 * 
	 * @return list of local palio variables before <code>useDeclarationsBefore</code> providing 
	 * @see {@link PalioPublicModel#getParameterClass(String)} parameters of <code>PalioPublicModel</code>
	 */
	public Set<String> getLocalVariables(int useDeclarationsBefore) {
		// TreeSet removes duplicate names and keeps them sorted.
		Set<String> localVariables = new TreeSet<>();
		fillPalioLocalVariables(this, useDeclarationsBefore, localVariables);
		return localVariables;
	}
	
	/**
	 * Get local palio variables
	 * @param useDeclarationsBefore  token where local variable should has name
	 * @param prefix prefix
	 * @return local palio variables without the variable named by <code>prefix</code> (leading character skipped)
	 */
	public Set<String> getLocalVariablesWithoutPrefix(int useDeclarationsBefore, String prefix) {
		Set<String> localVariables = new TreeSet<>();
		fillPalioLocalVariables(this, useDeclarationsBefore, localVariables);
		// An empty prefix or a bare "@" has no name to remove; otherwise the leading character is
		// dropped, so "@x" removes "x".
		if (prefix.isEmpty() || prefix.equals("@")) {
			return localVariables;
		}
		localVariables.remove(prefix.substring(1));
		return localVariables;
	}
	
	/**
	 * Collects variable names declared before the offset. Children are visited in order, and the
	 * walk stops at the first child that starts at or after the offset.
	 */
	private static void fillPalioLocalVariables(PalioModelElement element, int useDeclarationsBefore, Set<String> result) {
		if(element instanceof PalioModelLocalVariable) {
			if(element.getParent() instanceof PalioModelParameterContainer && element.getParent().getParent() instanceof PalioModelMethod) {
				try {
					PalioModelMethod method = (PalioModelMethod)element.getParent().getParent();
					// palio.setParam with a String constant first argument starting with "@"
					// counts only when the whole call ends before the offset.
					if ( method.getInternalName().equals("palio.setParam") && method.getParameters().size() == 2 ) {
						if ( method.getParameters().get(0) instanceof PalioModelConstant 
								&& 
								(method.getParameters().get(0).getResultClass() == SharedPalioClassInfo.getClassString() 
									|| method.getParameters().get(0).getResultClass().getClassName().equals(SharedPalioClassInfo.getClassString().getClassName())
								)
							 &&
							 ( ( String ) ( ( PalioModelConstant )method.getParameters().get(0) ).getValue() ).startsWith("@")
							 ) {
							// The call must end before the offset; a call that is still being
							// written at the offset is not yet a declaration.
							if ( method.getElementEnd() >= useDeclarationsBefore) {
								return;
							}
							addElementNameToResult(element, result);
						}
					} else if ( method.getInternalName().equals("palio.setLocalParam") && method.getParameters().size() == 2 ) { 
						// Unlike setParam, no "@" prefix is required, and the class comparison
						// uses equals rather than the class name.
						if ( ( ( method.getParameters().get(0) instanceof PalioModelConstant )
								&& ( method.getParameters().get(0).getResultClass() == SharedPalioClassInfo.getClassString()
									|| method.getParameters().get(0).getResultClass().equals(SharedPalioClassInfo.getClassString() )
								 )
							 )																	 
						  ) {
							 if ( method.getElementEnd() >= useDeclarationsBefore) {
									return;
							 }
							 addElementNameToResult(element,result);
						}
					} else {
						// An argument of any other method is taken as used without a position
						// check.
						addElementNameToResult(element, result);
					}					
				} catch (ModelClassRegistryException ignored) {
					;
				}
			} else if(element.getParent() instanceof SuperPalioModelAssignment) {
				SuperPalioModelAssignment assignment = (SuperPalioModelAssignment)element.getParent();
				// Only a variable on the left side of an assignment is a declaration and needs to
				// be completed before the offset; other uses are added directly.
				if(assignment.getLeftSide().equals(element)) {
					if(assignment.getElementEnd() >= useDeclarationsBefore) {
						return;
					}
				}
				addElementNameToResult(element, result);
			} else {
				addElementNameToResult(element, result);
			}
			// After the branches above, the element's own name is still added here, even after an
			// early-return branch was skipped. A duplicate add has no effect on the set.
			String localVariable = element.getName();
			
			if(localVariable != null && !localVariable.isEmpty()) {
				result.add(localVariable);
			}

		} else if ( element instanceof PalioModelConstant
				&& ( ( ( PalioModelConstant )element ).getValue() instanceof String)
				&& ( ( ( String)( ( ( PalioModelConstant )element )).getValue() ).startsWith("@") ) ) {
				// An "@name" string constant declares "name"; a bare "@" gives an empty name,
				// which is skipped.
				String localVariable = ( ( String)( ( ( PalioModelConstant )element ) ).getValue() ).substring(1);
				if ( localVariable != null && !localVariable.isEmpty() ) {
					result.add(localVariable);
				}
		} else if ( element instanceof PalioModelMethod
				&& element.getName().equals("@=")
											   ) {		
			// Takes the first child of the first child as the target variable. It assumes both
			// levels exist.
			String localVariable = element.getChildren().get(0).getChildren().get(0).getName();
			if ( localVariable != null && !localVariable.isEmpty() ) {
				result.add(localVariable);
			}									
		} else {
			for(PalioModelElement child : element.getChildren()) {
				// Children may be null and are skipped rather than ending the walk.
				if(child == null) {
					continue;
				}
				
				if(child.getElementStart() >= useDeclarationsBefore) {
					return;
				}
				
				fillPalioLocalVariables(child, useDeclarationsBefore, result);
			}
		}
	}
	
	/**
	 * Constants give their String value and other elements give their name; null or empty values
	 * are ignored.
	 */
	private static void addElementNameToResult(PalioModelElement element, Set<String> result) {
		String localVariable = ( element instanceof PalioModelConstant ) 
				? ( String ) ( ( PalioModelConstant ) element ).getValue()
				: element.getName();
				if(!isEmpty(localVariable)) {
					result.add(localVariable);
				}		
	}
	
	public static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}

}
