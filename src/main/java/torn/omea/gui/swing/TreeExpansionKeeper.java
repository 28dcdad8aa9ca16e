/*
 * Remembers which nodes a JTree has expanded and expands them again after the ObjectTreeModel
 * changes. Expansion events add or drop nodes in a weak map. Model events only set pending state
 * and call invokeLater, and dispatchEvent then acts on it. A full content change re-expands every
 * remembered node. Otherwise only inserted nodes that were expanded before are expanded again.
 */
package torn.omea.gui.swing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.WeakHashMap;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

import torn.omea.gui.SmartSwingDispatcher;
import torn.omea.gui.models.trees.ObjectTreeListener;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.util.Disposable;

public class TreeExpansionKeeper extends SmartSwingDispatcher implements TreeExpansionListener, ObjectTreeListener, Disposable
{
	private final JTree swing;
	private final ObjectTreeModel model;

	/**
	 * Presence of a key means the node is expanded; the value is only a marker. Weak keys let
	 * nodes that nothing else references drop out.
	 */
	private final WeakHashMap extendNodes = new WeakHashMap();
	private static final Object EXTENDED = "EXTENDED";

	public TreeExpansionKeeper(final JTree swing, ObjectTreeModel model)
	{
		this.swing = swing;
		this.model = model;

		swing.addTreeExpansionListener(this);
		model.addObjectTreeListener(this);
	}

	/**
	 * Detaches both listeners; the remembered expansions stay in the map.
	 */
	public void dispose()
	{
		swing.removeTreeExpansionListener(this);
		model.removeObjectTreeListener(this);
	}

	public void treeExpanded(final TreeExpansionEvent event)
	{
		extendNodes.put(event.getPath().getLastPathComponent(), EXTENDED);
	}

	public void treeCollapsed(final TreeExpansionEvent event)
	{
		extendNodes.remove(event.getPath().getLastPathComponent());
	}

	/**
	 * Pending state gathered between model events and the next dispatchEvent, which clears it.
	 */
	private boolean isContentChanged = false;
	private final Collection insertedObjects = new ArrayList();

	public void contentChanged()
	{
		isContentChanged = true;
		invokeLater();
	}

	public void objectInserted(final Object parent, final int index, final Object object)
	{
		//Expansion of inserted nodes is deferred to the dispatcher.
		insertedObjects.add(object);
		invokeLater();
	}

	public void objectRemoved(final Object parent, final int index, final Object object)
	{
		//Forget nodes removed before the pending dispatch runs.
		insertedObjects.remove(object);
	}

	protected void dispatchEvent()
	{
		if (isContentChanged)
		{
			// The keys are copied first because collapsePath inside expandNode fires
			// treeCollapsed, which removes entries from the map during the loop.
			for (Iterator nodes = new ArrayList(extendNodes.keySet()).iterator(); nodes.hasNext();)
			{
				expandNode(nodes.next());
			}
		}
		else
		{
			for (Iterator nodes = insertedObjects.iterator(); nodes.hasNext();)
			{
				final Object nodeWhichShouldBeExpanded = nodes.next();
				if (extendNodes.containsKey(nodeWhichShouldBeExpanded))
				{
					expandNode(nodeWhichShouldBeExpanded);
				}
			}
		}
		// A content change takes priority: inserted objects gathered in the same batch are dropped
		// unprocessed.
		isContentChanged = false;
		insertedObjects.clear();
	}

	private void expandNode(Object nodeToExpand)
	{
		final TreePath path = SwingModels.getTreePath(model, nodeToExpand);
		// Collapsing before expanding makes the JTree expand the path again even if it already
		// counts it as expanded.
		swing.collapsePath(path);
		swing.expandPath(path);
	}
}
