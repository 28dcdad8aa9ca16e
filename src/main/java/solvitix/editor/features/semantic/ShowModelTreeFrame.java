/*
 * Shows a modeless dialog split into two scrollable trees: the left one reads an ANTLR syntax
 * tree, the right one the children of an internal model. Each tree is a CommonTree view over an
 * anonymous AbstractObjectTreeModel whose hidden ROOT sentinel stands for the list of top-level
 * nodes. Each tree also uses a static presentation that titles nodes by toString and adds position
 * details. The constructor stores the model's children before initialize builds the right-hand
 * tree, and initialize runs before that tree is bordered and placed.
 */
package solvitix.editor.features.semantic;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;

import solvitix.util.Language;

import org.antlr.runtime.tree.BaseTree;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.Tree;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.model.AbstractModelElement;
import pl.com.obtalor.jpalio.model.engine.InternalModel;
import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.trees.AbstractObjectTreeModel;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.gui.swing.SwingModels;

/**
 * Frame with Model tree 
 */
public class ShowModelTreeFrame extends JDialog {



	private AbstractObjectTreeModel model;

	private JTree jTree;

	/**
	 * Top-level model elements; the hidden root of the right-hand tree lists exactly these.
	 */
	private List<? extends AbstractModelElement> modelExpressions;

	private JTree astTree;


	public ShowModelTreeFrame(Window parent, OmeaObjectId item, InternalModel<OmeaObjectId> internalModel) {
		super(parent, Language.getText("semantic.objectModel"));		
		
		// Set before initialize, because the model built there answers every ROOT query from this
		// list.
		modelExpressions = internalModel.getChildren();

		initialize();
		
		jTree.setBorder(new EmptyBorder(10, 10, 10, 10));
		
		// Called with null, so the AST model reports its root as a leaf.
		astTree = getDebugTree(null);
		
		astTree.setBorder(new EmptyBorder(10, 10, 10, 10));
		

		JScrollPane astScrollPane = new JScrollPane(astTree);
		astScrollPane.setPreferredSize(new Dimension(300, 350));
		JScrollPane treeScrollPane = new JScrollPane(jTree); 
		treeScrollPane.setPreferredSize(new Dimension(300, 350));
		
		// Without constraints JSplitPane fills its left side first, so the AST pane goes left and
		// the model pane right.
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.add(astScrollPane);
		splitPane.add(treeScrollPane);
		
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(splitPane, BorderLayout.CENTER);
		// Sizes the dialog from the two 300x350 preferred pane sizes plus the divider.
		pack();
		
	}


	/**
	 * Adapts an ANTLR tree, using its nodes directly as tree nodes, with ROOT standing for
	 * debugCommonTree so its children become the top-level rows. A failure while building the view
	 * is printed, and the method returns whatever jTree holds, which is null if the constructor
	 * threw.
	 */
	private static JTree getDebugTree(final CommonTree debugCommonTree) {
	
		JTree jTree = null;
	
		AbstractObjectTreeModel model = new AbstractObjectTreeModel() {
			public boolean isLeaf(Object node) {
				if (node == ObjectTreeModel.ROOT) {
					return debugCommonTree == null || debugCommonTree.getChildren().isEmpty();
				}
				// An ANTLR BaseTree keeps a null child list until a child is added, so null counts
				// as a leaf.
				return ((BaseTree)node).getChildren() == null || ((BaseTree)node).getChildren().isEmpty();
			}
	
			@Override
			public Object getChild(Object parent, int index) {
				if (parent == ObjectTreeModel.ROOT) {
					return debugCommonTree.getChild(index);
				}
				return ((Tree)parent).getChild(index);
			}
	
			@Override
			public int getChildCount(Object parent) {
				if (parent == ObjectTreeModel.ROOT)
					return debugCommonTree.getChildCount();
				return ((Tree)parent).getChildCount();
			}
	
			public int getChildIndex(Object parent, Object object) {
				if (parent == ObjectTreeModel.ROOT) {
					return debugCommonTree.getChildren().indexOf(object);
				}
				// Gives -1 for a node without a child list, the same as indexOf gives for an
				// absent child.
				return ((BaseTree)parent).getChildren() == null ? -1 : ((BaseTree)parent).getChildren().indexOf(object);
			}
	
			@Override
			public Object getParent(Object child) {
				if (child == ObjectTreeModel.ROOT) {
					return null;
				}
				Object parent = ((Tree)child).getParent();
				// Top-level nodes have no ANTLR parent, so they report the ROOT sentinel, which
				// keeps getParent consistent with getChild.
				return parent == null ? ObjectTreeModel.ROOT : parent;
			}
	
		};
	
		try {
			// Fully qualified because the ANTLR CommonTree import already takes the simple name;
			// it gets an empty ObjectChangesModel array.
			jTree = new palio.application.gui.CommonTree(model, new ObjectChangesModel[0]);
			jTree.setShowsRootHandles(true);
			// The sentinel root is hidden and root handles are shown, so top-level nodes look like
			// expandable roots.
			jTree.setRootVisible(false);
			jTree.setCellRenderer(SwingModels.createTreeRenderer(objectModelContentAST));
			
		} catch (Throwable t) {
			t.printStackTrace();
		}
	
		return jTree;
	
	}
	
	

	private void initialize() {
		
		// Same adapter shape as the AST model, but over AbstractModelElement children, with
		// modelExpressions standing in for ROOT.
		model = new AbstractObjectTreeModel() {
			public boolean isLeaf(Object node) {
				if (node == ObjectTreeModel.ROOT) {
					return modelExpressions.isEmpty();
				}
				return ((AbstractModelElement)node).getChildren().isEmpty();
			}

			@Override
			public Object getChild(Object parent, int index) {
				if (parent == ObjectTreeModel.ROOT) {
					return modelExpressions.get(index);
				}
				// A childless parent yields null rather than an index error.
				return ((AbstractModelElement)parent).getChildren().isEmpty() ? null : ((AbstractModelElement)parent).getChildren().get(index);
			}

			@Override
			public int getChildCount(Object parent) {
				if (parent == ObjectTreeModel.ROOT)
					return modelExpressions.size();
				return ((AbstractModelElement)parent).getChildren().size();
			}

			public int getChildIndex(Object parent, Object object) {
				if (parent == ObjectTreeModel.ROOT) {
					return modelExpressions.indexOf(object);
				}
				return ((AbstractModelElement)parent).getChildren().indexOf(object);
			}

			@Override
			public Object getParent(Object child) {
				if (child == ObjectTreeModel.ROOT) {
					return null;
				}
				Object parent = ((AbstractModelElement)child).getParent();
				return parent == null ? ObjectTreeModel.ROOT : parent;
			}

		};

		jTree = new palio.application.gui.CommonTree(model, new ObjectChangesModel[0]);
		jTree.setShowsRootHandles(true);
		jTree.setRootVisible(false);
		jTree.setCellRenderer(SwingModels.createTreeRenderer(objectModelContent));
	}

	
	

	//
	// presentations
	//
	
	private static final AbstractPresentation<Object> objectModelContentAST = instanceObjectModelContentAST();
	
	/**
	 * Built once when the class initializes and shared by every dialog. It titles ANTLR nodes by
	 * toString and describes them by token type directly followed by the start token index, then
	 * the stop index. Other objects get a null title and the superclass info.
	 */
	private static AbstractPresentation<Object> instanceObjectModelContentAST() {
		return new AbstractPresentation<Object> () {
		
			@Override
			public String getTitle(Object object) throws ResultUnavailableException {
				if(object instanceof CommonTree) {					
					return object.toString();
				} else {
					return null;
				}
			}
		
			@Override
			public Icon getIcon(Object object) throws ResultUnavailableException {
				return null;
			}
		
			@Override
			public String getInfo(Object object) throws ResultUnavailableException {
				if(object instanceof CommonTree) {
					return ((Tree)object).getType() + ((Tree)object).getTokenStartIndex() + ", " + ((Tree)object).getTokenStopIndex();
				}
				return super.getInfo(object);
			}
		};
	}

	
	
	private static final AbstractPresentation<Object> objectModelContent = instanceObjectModelContent();
	
	/**
	 * Describes a model element by simple class name, start and end, and for a
	 * PalioModelExpression adds the result class name in angle brackets, or void when there is
	 * none. For example, an expression of class Foo spanning 5 to 9 whose result class is named
	 * Bar reads "Foo 5, 9 <Bar>".
	 */
	private static AbstractPresentation<Object> instanceObjectModelContent() {
		return new AbstractPresentation<Object> () {
		
			@Override
			public String getTitle(Object object) throws ResultUnavailableException {
				if(object instanceof AbstractModelElement) {					
					return object.toString();
				} else {
					return null;
				}
			}
		
			@Override
			public Icon getIcon(Object object) throws ResultUnavailableException {
				return null;
			}
		
			@Override
			public String getInfo(Object object) throws ResultUnavailableException {
				if(object instanceof AbstractModelElement) {
					try {
						// The simple name is the text after the last dot of Class.toString().
						return object.getClass().toString().substring(object.getClass().toString().lastIndexOf('.') + 1) + ' ' + ((AbstractModelElement)object).getElementStart() 
								+ ", " + ((AbstractModelElement)object).getElementEnd() 
								+ (object instanceof PalioModelExpression ? " <" + (((PalioModelExpression) object).getResultClass() == null ? "void" : ((PalioModelExpression) object).getResultClass().getClassName()) + '>' : "");
					} catch (ModelClassRegistryException e) {
						// If the result class cannot be resolved, the trace is printed and the
						// superclass info is used instead.
						e.printStackTrace();
					}
				}
				return super.getInfo(object);
			}
		};
	}

}
