/*
 * Root node of a parsed Palio document. It is a brace block spanning the whole text, and it also
 * keeps per-inspection results, the parser's recognition errors and the raw ANTLR tree. Inspection
 * results live in a map guarded by one lock and replaced as a whole on every put. The ANTLR tree
 * is stored by setDebugTree and shown through a JTree that is built lazily and cached. That tree's
 * model answers each query by walking CommonTree nodes at call time, with the ROOT sentinel
 * standing for the stored tree.
 */
package solvitix.model.palio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JTree;

import solvitix.model.inspection.AbstractInspection;
import solvitix.model.inspection.InspectionResult;
import solvitix.model.palio.element.PalioModelBraceBlock;
import solvitix.model.palio.inspection.PalioInspection;

import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.tree.CommonTree;

import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.trees.AbstractObjectTreeModel;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.gui.swing.SwingModels;

public class PalioInternalModel extends PalioModelBraceBlock {

  /**
   * Creates the empty results map here because the field has no initializer; without this every
   * lookup would fail.
   */
  public PalioInternalModel(int startOffset, int stopOffset) {
    super(startOffset, stopOffset);
    inspectionResults = new HashMap<PalioInspection, InspectionResult>();
  }

  /**
   * Never mutated in place, only reassigned by putInspectionResult. Every read and the swap happen
   * under inspectionResultsLock.
   */
  private HashMap<PalioInspection, InspectionResult> inspectionResults;
  private final Object inspectionResultsLock = new Object();

  /**
   * Returns the entry set of whichever map is current. Puts replace the map rather than change it,
   * so iterating this set later sees a fixed snapshot and not newer results.
   */
  public Set<Map.Entry<PalioInspection, InspectionResult>> getInspectionResultsEntrySet() {
    synchronized (inspectionResultsLock) {
      return inspectionResults.entrySet();
    }
  }

  /**
   * Lookup uses the key's equals and hashCode, so any object equal to a stored PalioInspection
   * finds its result. Returns null both when no entry exists and when null was stored as the
   * result.
   */
  public InspectionResult getInspectionResult(AbstractInspection<?, ?, ?> abstractInspection) {
    synchronized (inspectionResultsLock) {
      return inspectionResults.get(abstractInspection);
    }
  }

  /**
   * Tells an inspection with no entry apart from one whose stored result is null, which
   * getInspectionResult cannot do.
   */
  public boolean isInspectionResultContainsKey(AbstractInspection<?, ?, ?> abstractInspection) {
    synchronized (inspectionResultsLock) {
      return inspectionResults.containsKey(abstractInspection);
    }
  }

  // copy-on-write: entry sets returned earlier keep referring to the previous map
  public void putInspectionResult(PalioInspection inspection, InspectionResult result) {
    synchronized (inspectionResultsLock) {
      // Copying before the put leaves maps already handed out unchanged.
      HashMap<PalioInspection, InspectionResult> newMap = new
          HashMap<PalioInspection, InspectionResult>(inspectionResults);
      // Putting the same inspection again replaces its earlier result in the new copy.
      newMap.put(inspection, result);
      inspectionResults = newMap;
    }
  }

  private CommonTree debugCommonTree;
  /**
   * The getter and setter pass the live list itself, so every caller shares and can change the
   * same list.
   */
  private List<RecognitionException> errorList = new ArrayList<RecognitionException>(3);

  public List<RecognitionException> getErrorList() {
    return errorList;
  }

  public void setErrorList(List<RecognitionException> errorList) {
    this.errorList = errorList;
  }

  /**
   * The debug tree model reads this field at query time. The cached JTree from getDebugTree is not
   * rebuilt when it changes.
   */
  public void setDebugTree(CommonTree debugCommonTree) {
    this.debugCommonTree = debugCommonTree;
  }

  /**
   * One presentation shared by all instances. CommonTree nodes get their toString as title, other
   * objects get no title, and no node gets an icon.
   */
  private static final AbstractPresentation<Object> objectModelContent = instanceObjectModelContent();

  private static AbstractPresentation<Object> instanceObjectModelContent() {

    return new AbstractPresentation<Object>() {

      public String getTitle(Object object) throws ResultUnavailableException {
        if (object instanceof CommonTree) {
          return object.toString();
        }
        return null;
      }

      public Icon getIcon(Object object) throws ResultUnavailableException {
        return null;
      }

      public String getInfo(Object object) throws ResultUnavailableException {
        if (object instanceof CommonTree) {
          return ((CommonTree) object).getType() + ((CommonTree) object).getTokenStartIndex() +
              ", " + ((CommonTree) object).getTokenStopIndex();
        }
        return super.getInfo(object);
      }
    };
  }

  // tree view of the parser's debug tree
  private JTree jTree = null;

  /**
   * Built on the first call and then returned unchanged. setDebugTree should come first, because
   * every model query reads debugCommonTree directly.
   */
  public JTree getDebugTree() {
    if (jTree == null) {
      AbstractObjectTreeModel model = new AbstractObjectTreeModel() {
        public boolean isLeaf(Object node) {
          // ROOT is the model's top node and maps to the stored tree. The stored tree's children
          // therefore become the top-level rows, because setRootVisible(false) hides the root
          // itself.
          if (node == ObjectTreeModel.ROOT) {
            return (debugCommonTree.getChildren() == null) ||
                debugCommonTree.getChildren().isEmpty();
          }
          return (((CommonTree) node).getChildren() == null) ||
              (((CommonTree) node).getChildren().isEmpty());
        }

        public Object getChild(Object parent, int index) {
          if (parent == ObjectTreeModel.ROOT) {
            return debugCommonTree.getChild(index);
          }
          return ((CommonTree) parent).getChild(index);
        }

        public int getChildCount(Object parent) {
          if (parent == ObjectTreeModel.ROOT) {
            return debugCommonTree.getChildCount();
          }
          return ((CommonTree) parent).getChildCount();
        }

        public int getChildIndex(Object parent, Object object) {
          if (parent == ObjectTreeModel.ROOT) {
            // -1 reports that the object is not a child of this parent, which includes a parent
            // that has no child list.
            return (debugCommonTree.getChildren() == null) ? -1 :
                debugCommonTree.getChildren().indexOf(object);
          }
          return (((CommonTree) parent).getChildren() == null) ? -1 :
              ((CommonTree) parent).getChildren().indexOf(object);
        }

        public Object getParent(Object child) {
          if (child == ObjectTreeModel.ROOT) {
            return null;
          }
          Object parent = ((CommonTree) child).getParent();
          // A node whose parent is null is reported as hanging from ROOT.
          return (parent == null) ? ObjectTreeModel.ROOT : parent;
        }
      };
      try {
        jTree = new palio.application.gui.CommonTree(model, new ObjectChangesModel[0]);
      } catch (Throwable e) {
        e.printStackTrace();
      }
      // Root handles let the top-level rows expand even though the root itself is hidden.
      jTree.setShowsRootHandles(true);
      jTree.setRootVisible(false);
      jTree.setCellRenderer(SwingModels.createTreeRenderer(objectModelContent));
    }
    return jTree;
  }
}
