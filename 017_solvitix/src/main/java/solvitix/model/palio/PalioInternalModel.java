/*
 * Holds a parsed script's root block along with three kinds of extra data: inspection results
 * keyed by inspection, the parser's recognition errors and syntax tree for debugging, and a query
 * for local variable names that appear before a caret offset. Inspection results live in a map
 * that is swapped for an updated copy instead of being changed, so readers get a stable view. The
 * debug syntax tree is shown through a Swing tree built lazily over a model whose hidden root
 * stands for the stored tree, so setDebugTree must be called before getDebugTree is displayed. The
 * variable query walks the element tree recursively and gathers names into a sorted set.
 */
package solvitix.model.palio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.JTree;

import solvitix.model.inspection.AbstractInspection;
import solvitix.model.inspection.InspectionResult;
import solvitix.model.palio.element.PalioModelBraceBlock;
import solvitix.model.palio.element.PalioModelConstant;
import solvitix.model.palio.element.PalioModelLocalVariable;
import solvitix.model.palio.inspection.PalioInspection;

import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.tree.CommonTree;

import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.trees.AbstractObjectTreeModel;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.gui.swing.SwingModels;
import torn.omea.utils.JavaUtils;

public class PalioInternalModel extends PalioModelBraceBlock {

    //*** INSPECTIONS ********************************************************
    private HashMap<PalioInspection, InspectionResult> inspectionResults;
    /**
     * Guards only the read and the swap of the inspectionResults reference; the maps themselves
     * are never changed once published.
     */
    private final Object inspectionResultsLock = new Object();

    public PalioInternalModel(int elementStart, int elementEnd) {
        super(elementStart, elementEnd);
        inspectionResults = new HashMap<PalioInspection, InspectionResult>();
    }

    /**
     * Returns the entry set of whatever map is current at call time, and putInspectionResult never
     * touches a published map, so callers can iterate this set outside the lock without seeing
     * later puts.
     */
    public Set<Map.Entry<PalioInspection, InspectionResult>> getInspectionResultsEntrySet() {
        synchronized (inspectionResultsLock) {
            return inspectionResults.entrySet();
        }
    }

    /**
     * Looks up by the key's equals and hashCode, so any inspection equal to a stored
     * PalioInspection matches; gives null both for a missing key and for a stored null result.
     */
    public InspectionResult getInspectionResult(AbstractInspection<?, ?, ?> inspection) {
        synchronized (inspectionResultsLock) {
            return inspectionResults.get(inspection);
        }
    }

    /**
     * Unlike a null check on getInspectionResult, this tells a missing key apart from a key stored
     * with a null result.
     */
    public boolean isInspectionResultContainsKey(AbstractInspection<?, ?, ?> inspection) {
        synchronized (inspectionResultsLock) {
            return inspectionResults.containsKey(inspection);
        }
    }

    /**
     * A duplicate key replaces the earlier result.
     */
    public void putInspectionResult(PalioInspection inspection, InspectionResult result) {
        synchronized (inspectionResultsLock) {
            // Copying the whole map before the put keeps every previously returned entry set
            // unchanged; each put therefore costs a full copy.
            HashMap<PalioInspection, InspectionResult> newHashMap = new HashMap<PalioInspection, InspectionResult>(inspectionResults);
            newHashMap.put(inspection, result);
            inspectionResults = newHashMap;
        }
    }

    //*** INSPECTIONS END ******************************************************

    //*** DEBUG ****************************************************************
    private JTree jTree = null;
    private CommonTree debugCommonTree;
    /**
     * The setter replaces this list outright, and the getter hands out the live list, not a copy.
     */
    private List<RecognitionException> errorList = new ArrayList<RecognitionException>(3);

    public List<RecognitionException> getErrorList() {
        return errorList;
    }

    public void setErrorList(List<RecognitionException> errorList) {
        this.errorList = errorList;
    }

    public void setDebugTree(CommonTree debugCommonTree) {
        this.debugCommonTree = debugCommonTree;
    }

    /**
     * Built once for the class and shared by every instance's debug tree renderer.
     */
    private static final AbstractPresentation<Object> objectModelContent = instanceObjectModelContent();

    private static AbstractPresentation<Object> instanceObjectModelContent() {
        return new AbstractPresentation<Object>() {
            @Override
            public String getTitle(Object object) throws ResultUnavailableException {
                // Only syntax tree nodes get a title; any other object gets null.
                if (object instanceof CommonTree) {
                    return object.toString();
                }
                return null;
            }

            public Icon getIcon(Object object) throws ResultUnavailableException {
                return null;
            }

            @Override
            public String getInfo(Object object) throws ResultUnavailableException {
                // Tree nodes get info built from their token type and token start and stop
                // indexes; other objects fall back to the default.
                if (object instanceof CommonTree) {
                    return (((CommonTree) object).getType() + ((CommonTree) object).getTokenStartIndex() + ", " + ((CommonTree) object).getTokenStopIndex());
                }
                return super.getInfo(object);
            }
        };
    }

    /**
     * The tree is built on the first call and cached; its model reads the debugCommonTree field on
     * every query, not a copy taken at build time.
     */
    public JTree getDebugTree() {
        if (jTree == null) {
            AbstractObjectTreeModel model = new AbstractObjectTreeModel() {
                public boolean isLeaf(Object node) {
                    if (node == ObjectTreeModel.ROOT) {
                        // The ROOT placeholder is a leaf when the debug tree root has no
                        // children.
                        return PalioInternalModel.this.debugCommonTree.getChildCount() == 0;
                    }
                    // A node counts as a leaf when its child list is null or empty.
                    return !(((CommonTree) node).getChildren() != null && !((CommonTree) node).getChildren().isEmpty());
                }

                public Object getChild(Object parent, int index) {
                    if (parent == ObjectTreeModel.ROOT) {
                        return PalioInternalModel.this.debugCommonTree.getChild(index);
                    }
                    return ((CommonTree) parent).getChild(index);
                }

                public int getChildCount(Object parent) {
                    if (parent == ObjectTreeModel.ROOT) {
                        return PalioInternalModel.this.debugCommonTree.getChildCount();
                    }
                    return ((CommonTree) parent).getChildCount();
                }

                public int getChildIndex(Object parent, Object object) {
                    if (parent == ObjectTreeModel.ROOT) {
                        // Gives -1 when there is no child list, and indexOf also gives -1 when the
                        // object is not among the children.
                        return PalioInternalModel.this.debugCommonTree.getChildren() == null ? -1 : PalioInternalModel.this.debugCommonTree.getChildren().indexOf(object);
                    }
                    return ((CommonTree) parent).getChildren() == null ? -1 : ((CommonTree) parent).getChildren().indexOf(object);
                }

                public Object getParent(Object child) {
                    if (child == ObjectTreeModel.ROOT) {
                        return null;
                    }
                    // A node with no parent is mapped to the ROOT placeholder so a walk upward
                    // ends there.
                    Object parent = ((CommonTree) child).getParent();
                    return (parent == null) ? ObjectTreeModel.ROOT : parent;
                }
            };
            try {
                // The empty array registers no sources of change notifications for the tree.
                jTree = new palio.application.gui.CommonTree(model, new ObjectChangesModel[0]);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            jTree.setShowsRootHandles(true);
            // With the root hidden, the stored tree's children appear as top-level rows, each with
            // a handle to expand it.
            jTree.setRootVisible(false);
            jTree.setCellRenderer(SwingModels.createTreeRenderer(objectModelContent));
        }
        return jTree;
    }

    public Set<String> getLocalVariables(int occurrenceCaretOffset) {
        // A TreeSet keeps names sorted and drops duplicates, so a variable declared twice before
        // the caret appears once.
        Set<String> localVariables = new TreeSet<String>();
        fillPalioLocalVariables(this, occurrenceCaretOffset, localVariables);
        return localVariables;
    }

    /**
     * Recurses depth first; a matching element contributes its name and its own children are not
     * visited.
     */
    private static void fillPalioLocalVariables(PalioModelElement element, int occurrenceCaretOffset, Set<String> toFill) {
        if (isPalioLocalVariable(element)) {
            String name;
            if (element instanceof PalioModelConstant) {
                // For a constant, the name comes from its value, which isPalioLocalVariable has
                // already checked is a String starting with "@".
                name = (String) ((PalioModelConstant) element).getValue();
            } else {
                name = element.getName();
            }
            // Empty names are skipped.
            if (!JavaUtils.isEmpty(name)) {
                toFill.add(name);
            }
        } else {
            for (PalioModelElement child : element.getChildren()) {
                if (child == null) {
                    continue;
                }
                // Stops scanning this element's children at the first child starting at or after
                // the caret; for example, with the caret at 50 and children starting at 10, 30 and
                // 60, only the first two are visited, though the parent's loop still goes on to
                // its next sibling.
                if (child.getElementStart() >= occurrenceCaretOffset) {
                    return;
                }
                fillPalioLocalVariables(child, occurrenceCaretOffset, toFill);
            }
        }
    }

    private static boolean isPalioLocalVariable(PalioModelElement element) {
        // Matches declared local variables and also string constants starting with "@".
        return (element instanceof PalioModelLocalVariable) || (element instanceof PalioModelConstant && ((PalioModelConstant) element).getValue() instanceof String && ((String) ((PalioModelConstant) element).getValue()).startsWith("@"));
    }
}
