/*
 * Opens a dialog with two trees side by side. The left one is the debug tree taken from the given
 * PalioInternalModel, and the right one is built over that model's top-level children. The right
 * tree's model reads AbstractModelElement children on demand. A hidden root stands for the
 * top-level list. Node labels come from one static presentation shared by every instance: the
 * title is the element's toString, and the info is a class, range and result-type summary.
 */
package solvitix.editor.features.semantic;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;

import solvitix.model.AbstractModelElement;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioModelExpression;
import solvitix.util.Language;

import palio.application.gui.CommonTree;

import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistryException;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.trees.AbstractObjectTreeModel;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.gui.selectors.TreeSelector;
import torn.omea.gui.swing.SwingModels;

public class ShowModelTreeFrame extends JDialog {

  private AbstractObjectTreeModel model;

  private TreeSelector selector;

  private Component pane;

  private JTree jTree;

  private List<? extends AbstractModelElement> modelExpresions;

  private JTree astTree;

  private OmeaObjectId item;

  public ShowModelTreeFrame(Window parent, OmeaObjectId item, 
      PalioInternalModel palioInternalModel) {
    super(parent, Language.getText("semantic.objectModel"));

    this.modelExpresions = palioInternalModel.getChildren();
    this.astTree = palioInternalModel.getDebugTree();
    
    // initialize must run first because it creates jTree; calling setBorder on it before that
    // would throw a NullPointerException.
    initialize();
    jTree.setBorder(new EmptyBorder(10, 10, 10, 10));
    astTree.setBorder(new EmptyBorder(10, 10, 10, 10));

    // Both panes prefer 300x350, so pack sizes the split dialog to roughly 600 pixels wide plus
    // the divider.
    JScrollPane l = new JScrollPane(astTree);
    l.setPreferredSize(new Dimension(300, 350));
    
    JScrollPane r = new JScrollPane(jTree);
    r.setPreferredSize(new Dimension(300, 350));    
    
    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    split.add(l);
    split.add(r);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(split, BorderLayout.CENTER);
    pack();
  }

  private void initialize() {
    model = new AbstractObjectTreeModel() {
      public boolean isLeaf(final Object node) {
        // ROOT stands for the top-level expression list, so it counts as a leaf only when that
        // list is empty.
        if (node == ObjectTreeModel.ROOT) {
          return modelExpresions.isEmpty();
        } else {
          return ((AbstractModelElement) node).getChildren().isEmpty();
        }
      }

      public Object getChild(final Object parent, final int index) {
        if (parent == ObjectTreeModel.ROOT) {
          return modelExpresions.get(index);
        } else {
          // Returns null for a parent without children; otherwise an index outside the list throws
          // from List.get.
          return (((AbstractModelElement) parent).getChildren().isEmpty()) ? null
              : (AbstractModelElement) ((AbstractModelElement) parent)
                  .getChildren().get(index);
        }
      }

      public int getChildCount(final Object parent) {
        if (parent == ObjectTreeModel.ROOT) {
          return modelExpresions.size();
        } else {
          return ((AbstractModelElement) parent).getChildren().size();
        }
      }

      public int getChildIndex(final Object parent, final Object object) {
        if (parent == ObjectTreeModel.ROOT) {
          // indexOf gives -1 when the object is not a top-level expression.
          return modelExpresions.indexOf(object);
        } else {
          return ((AbstractModelElement) parent).getChildren().indexOf(object);
        }
      }

      public Object getParent(final Object child) {
        if (child == ObjectTreeModel.ROOT) {
          return null;
        }
        final Object parent = ((AbstractModelElement) child).getParent();
        // An element with no parent is treated as top-level, so it maps back to ROOT and matches
        // getChild(ROOT, i).
        return parent == null ? ObjectTreeModel.ROOT : parent;
      }
    };    
    jTree = new CommonTree(model, new ObjectChangesModel[0]);
    jTree.setShowsRootHandles(true);
    // The root is hidden and handles are shown, so the top-level expressions form the first
    // visible level with expand toggles.
    jTree.setRootVisible(false);
    // The static presentation field is initialized when the class loads, before any constructor
    // runs, so it is already non-null here.
    jTree.setCellRenderer(SwingModels.createTreeRenderer(objectModelContent));
  }

  //Konstrukcja prezentacji modelu 
  private static final AbstractPresentation<Object> objectModelContent = instanceObjectModelContent();

  private static AbstractPresentation<Object> instanceObjectModelContent() {
    return new AbstractPresentation<Object>() {
      public String getTitle(Object object) throws ResultUnavailableException {
        // Objects that are not model elements, such as ROOT, get a null title.
        if(object instanceof AbstractModelElement)
          return ((AbstractModelElement)object).toString();
        else
          return null;
      }

      public Icon getIcon(Object object) throws ResultUnavailableException {
        return null;
      }

      public String getInfo(Object object) throws ResultUnavailableException {
        if(object instanceof AbstractModelElement) {
          try {
            // Joins the simple class name, start and end, and for expressions the result class
            // name in angle brackets. For example, an expression class a.b.Foo spanning 3 to 9
            // with no result class gives "Foo 3, 9 <void>".
            return (((AbstractModelElement)object).getClass().toString().substring(
                ((AbstractModelElement)object).getClass().toString().lastIndexOf('.')+1)+" "+
               ((AbstractModelElement)object).getElementStart()+", "+((AbstractModelElement)object).getElementEnd()+
               ((object instanceof PalioModelExpression)?" <"+
               (((PalioModelExpression)object).getResultClass()==null?"void":((PalioModelExpression)object).getResultClass().getClassName())+">":""));
          } catch (PalioClassRegistryException e) {
            // If the result class lookup fails, the trace is printed and control falls through to
            // the superclass info.
            e.printStackTrace();
          }
        } 
        return super.getInfo(object);
      }
    };
  }
}
