/*
 * Adapts an ObjectTreeModel to the Swing tree model contract by passing structure queries through
 * to the wrapped tree and turning its change callbacks into Swing notifications. The constructor
 * registers this object with the tree and with every changes model given, so it must outlive them
 * or be detached elsewhere. Insert, remove and change events are turned into a path to the parent
 * plus single-element index and node arrays.
 */
package torn.omea.gui.swing;

import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.trees.ObjectTreeListener;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.utils.DebugUtils;
import torn.omea.utils.OmeaLogger;

public class SwingTreeModel extends AbstractSwingTreeModel implements ObjectTreeListener, ObjectChangesListener<Object>
{
	public Object getRoot()
	{
		// The root is the shared ObjectTreeModel.ROOT constant, so the wrapped tree has to answer
		// queries for that object.
		return ObjectTreeModel.ROOT;
	}

	private final ObjectTreeModel tree;

	public SwingTreeModel(final ObjectTreeModel tree, ObjectChangesModel<Object>... changes)
	{
		this.tree = tree;
		tree.addObjectTreeListener(this);

		for (ObjectChangesModel<Object> change : changes)
		{
			change.addObjectChangesListener(this);
		}
	}

	public int getChildCount(Object parent)
	{
		return tree.getChildCount(parent);
	}

	public boolean isLeaf(Object node)
	{
		return tree.isLeaf(node);
	}

	public Object getChild(Object parent, int index)
	{
		final Object child = tree.getChild(parent, index);
		// A null child is only logged, and only when debug is on; it is still returned to the
		// caller.
		if (child == null && DebugUtils.isDebugEnabled())
		{
			OmeaLogger.getLogger("torn.omea").warning("Null returned for " + tree.getClass() + ".getChild(" + parent + ", " + index + ")");
		}
		return child;
	}

	public int getIndexOfChild(Object parent, Object child)
	{
		return tree.getChildIndex(parent, child);
	}

	public void contentChanged()
	{
		fireStructureChanged();
	}

	public void objectInserted(Object parent, int index, Object object)
	{
		fireNodesInserted(SwingModels.getTreePath(tree, parent), new int[]{index}, new Object[]{object});
	}

	public void objectRemoved(Object parent, int index, Object object)
	{
		fireNodesRemoved(SwingModels.getTreePath(tree, parent), new int[]{index}, new Object[]{object});
	}

	public void objectChanged(Object object)
	{
		final Object parent = tree.getParent(object);
		// Only the root has no parent, so there is no parent path to report a change against.
		if (parent == null)
		{
			return; //No parent for the root case.
		}
		int child = tree.getChildIndex(parent, object);
		// An index of -1 means the object is not found under its parent, so no Swing event is
		// fired.
		if (child == -1)
		{
			return;
		}
		fireNodesChanged(SwingModels.getTreePath(tree, parent), new int[]{child}, new Object[]{object});
	}

	/**
	 * Left empty, so a change to all objects sends no Swing notification.
	 */
	public void allObjectsChanged()
	{
	}
}
