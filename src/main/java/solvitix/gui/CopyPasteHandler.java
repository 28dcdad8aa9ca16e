package solvitix.gui;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import solvitix.gui.actions.PreferencedGenericAction;

import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.dynamic.MethodInvocation;
import torn.util.GenericActionListener;
import torn.util.GenericTreeSelectionListener;
import torn.util.Property;
import torn.util.ResourceManager;

/**
Object which controls cut, copy and paste operations on the tree.
<p>
This object:
<ul>
<li>handles the copy-paste of nodes of the tree, invoking the right methods of the
hook</li>
<li>produces cut, copy and paste actions</li>
<li>tells which nodes are cut or copied, so that they can be dimmed</li>
<li>listens to the tree structure changes in order to discard the clipboard
when some element of the path to the clipboard or the clipboard element itself
has been deleted</li>
</ul>
 */
public class CopyPasteHandler
{
//paths that are in clipboard (after copying or cutting)
//when null, the clipboard is empty

private TreePath [] clipboard = null;

//whether cut or copy was (true==cut)

private boolean isCut = false;

//the tree on which copy and paste is handled

private final JTree tree;

//the communication object

private final Hook hook;

private final Action action_cut, action_copy, action_paste;
//-------------------------------------------------------------------
public CopyPasteHandler
	(
	JTree tree,
	Hook hook
	)
{
this.tree = tree;
this.hook = hook;

tree.getSelectionModel().addTreeSelectionListener
	(new GenericTreeSelectionListener(this,"selectionChanged"));

tree.getModel().addTreeModelListener
	(
	new TreeModelListener()
		{
		public void treeNodesChanged(TreeModelEvent e)
			{}

		public void treeNodesInserted(TreeModelEvent e)
			{}

		public void treeNodesRemoved(TreeModelEvent e)
			{
			// The listener stays registered for the handler's lifetime; checking clipboard first
			// skips the scan when nothing is held.
			if (clipboard != null) nodesRemoved(e.getPath(),e.getChildren());
			}

		public void treeStructureChanged(TreeModelEvent e)
			{
			if (clipboard != null) nodesRemoved(e.getPath(),null);
			}

		}
	);

//ESCAPE clears the clipboard

tree.registerKeyboardAction
	(
	new GenericActionListener(this,"cancel"),
	KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),
	JComponent.WHEN_FOCUSED
	);

action_cut = new PreferencedGenericAction
	(
	"copy-paste.cut",
	tree,
	new Property
		(
		"SmallIcon",
		ResourceManager.getIcon("actions/cut-to-clipboard.png")
		),
	new Property
		(
		"MenuItemIcon",
		ResourceManager.getIcon("actions/cut-to-clipboard.png")
		),
	new MethodInvocation
		(
		this,
		"cut"
		)
	);

action_copy = new PreferencedGenericAction
	(
	"copy-paste.copy",
	tree,
	new Property
		(
		"SmallIcon",
		ResourceManager.getIcon("actions/copy-to-clipboard.png")
		),
	new Property
		(
		"MenuItemIcon",
		ResourceManager.getIcon("actions/copy-to-clipboard.png")
		),
	new MethodInvocation
		(
		this,
		"copy"
		)
	);

action_paste = new PreferencedGenericAction
	(
	"copy-paste.paste",
	tree,
	new Property
		(
		"SmallIcon",
		ResourceManager.getIcon("actions/paste-from-clipboard.png")
		),
	new Property
		(
		"MenuItemIcon",
		ResourceManager.getIcon("actions/paste-from-clipboard.png")
		),
	new MethodInvocation
		(
		this,
		"paste"
		)
	);

// All three actions start disabled until a selection or clipboard exists; selectionChanged and
// cancel keep them in step afterwards.
action_cut.setEnabled(false);
action_copy.setEnabled(false);
action_paste.setEnabled(false);

// A CommonTree is given this handler, presumably so that its rendering can query isCut and
// isCopied for dimming.
if (tree instanceof CommonTree) ((CommonTree)tree)
	.setCopyPasteHandler(this);

}
//-------------------------------------------------------------

/**
Processes nodesRemoved and structureChanged messages the tree model is sending.
When some of the paths stored in cliboard is deleted, the cancel() is
performed.
@param path path to the parent of removed element
@param children array of objects removed, when null it means
	structureChanged message
 */
private void nodesRemoved(Object [] path, Object [] children)
{
// A removal reported at the root (path of length 0 or 1) may affect any clipboard path, so the
// clipboard is dropped without checking each entry.
if (path.length <= 1)
	{
	cancel();
	}
else
	{
	TreePath [] cba = clipboard;
	if (cba != null)
		{
		for (int i=0; i<cba.length; i++)
			{
			if (isClipboardElementRemoved(cba[i],path,children))
				{
				cancel();
				break;
				}
			}
		}
	}
}
//-------------------------------------------------------------

private static boolean isClipboardElementRemoved
	(
	TreePath clipBE,
	Object [] path,
	Object [] children
	)
{
if (children != null)
	{
	for (int i=0; i<children.length; i++)
		{
		// A clipboard path is stale when any removed child appears anywhere along it, since
		// removing an ancestor also removes the clipboard node.
		if (pathContains(clipBE,children[i])) return true;
		}
	}
else
	{
	// With children null (structure changed), every node below the last path component may have
	// been replaced, so a clipboard path is stale if it passes through that node but does not end
	// at it; a clipboard entry equal to the changed node itself survives.
	Object lpc = path[path.length-1];
	if
		(
		pathContains(clipBE,lpc) &&
		clipBE.getLastPathComponent() != lpc
		)
		{
		return true;
		}
	}

return false;
}
//-------------------------------------------------------------

public Action [] getActions()
{ return new Action [] {action_cut, action_copy, action_paste}; }
//---------------------------------------------------------

/**
Returns the paths of the selection that can be moved to clipboard as an array.
Returns null when none of the selection elements can be moved to clipboard (in
this case the hook.canPutInClipboard returns false for all of them).
 */
private TreePath [] getSelectionMovableToClipboard()
{
TreePath [] s = tree.getSelectionPaths();

if (s == null) return null;

// Only selection paths accepted by canPutInClipboard are kept; if none are, null is returned and
// cut or copy leaves the clipboard unchanged.
ArrayList a = new ArrayList(s.length);

for (int i=0; i<s.length; i++)
	{
	TreePath path = s[i];
	if (hook.canPutInClipboard(path)) a.add(path);
	}

if (a.size() == 0) return null;

return (TreePath [])a.toArray(new TreePath[a.size()]);
}
//-------------------------------------------------------------

/**
Repaints the rectangles of the tree that contain elements of the sclected paths.
@param sps selected paths
 */
private void updateTree(TreePath [] sps)
{
for (int i=0; i<sps.length; i++)
	{
	Rectangle b = tree.getPathBounds(sps[i]);
	// getPathBounds returns null for paths that are not shown, e.g. under a collapsed parent;
	// those need no repaint.
	if (b != null) tree.repaint(b);
	}
}
//-------------------------------------------------------------

private void setClipboard(TreePath [] paths)
{
// Both the old and the new clipboard paths are repainted, so nodes that leave the clipboard lose
// their dimming and nodes that enter it gain it.
TreePath [] t = clipboard;
if (t != null) updateTree(t);
clipboard = paths;
t = clipboard;
if (t != null) updateTree(t);
}
//-------------------------------------------------------------

public void cut()
{
TreePath [] sps = getSelectionMovableToClipboard();
if (sps != null)
	{
	setClipboard(sps);
	isCut = true;
	action_paste.setEnabled(true);
	}
}
//-------------------------------------------------------------

public void copy()
{
TreePath [] sps = getSelectionMovableToClipboard();
if (sps != null)
	{
	setClipboard(sps);
	isCut = false;
	action_paste.setEnabled(true);
	}
}
//-------------------------------------------------------------

/**
The tree supports cut and copy operations.
First the user selects some elements of the tree and requests cut or copy.
At this point the paths to these elements are added to the clipboard.
When the user changes selection and requests this paste action, the
destination path is determined from the selection.
Then the hook is asked to move or copy the clipboard nodes
to the destination path.

A cut node cannot be moved when the destination path contains it.
 */
public void paste()
{
//check for clipboard and selections validity

TreePath [] cba = clipboard;
if (cba == null) return;

TreePath dst = tree.getSelectionPath();
if (dst == null) return;

// The clipboard is read again after reading the selection; a null here ends the paste just like
// the first check.
cba = clipboard;
if (cba == null) return;

if (!hook.canPaste(dst,cba)) return;

// Only moves are checked for circularity; copying a node below itself is left to the hook's
// canPaste and copyElements.
if (isCut && checkForCircularity(dst,cba))
	{
	//a node cannot be moved below itself

	Messages.showErrorMessage(CommonsLanguage.getText("copy-paste.cannot-move") + ' ' + CommonsLanguage.getText("misc.circular-dependency"));
	return;
	}

boolean res;

if (isCut) res = hook.moveElements(dst,cba);
else res = hook.copyElements(dst,cba);

//clipboard must not be voided when operation
//is unsuccessful

if (!res) return;

// Cancel runs only after the hook reports success, so a failed move or copy keeps the clipboard
// and the paste action enabled.
cancel();
}
//---------------------------------------------------------

private boolean checkForMovingElementToItself
	(TreePath dst,TreePath [] ca)
{
// Compares only the last nodes, so a paste target equal to one of the clipboard nodes is detected.
for (int i=0; i<ca.length; i++)
	{
	if 
		(
		dst.getLastPathComponent() ==
		ca[i].getLastPathComponent()
		)
		{
		return true;
		}
	}

return false;
}
//---------------------------------------------------------

private boolean checkForCircularity(TreePath dst,TreePath [] ca)
{
// True when the destination path passes through any clipboard node, e.g. moving B onto {A,B,C}
// would place B below its own descendant C.
for (int i=0; i<ca.length; i++)
	if (pathContains(dst,ca[i].getLastPathComponent())) return true;

return false;
}
//-------------------------------------------------------------

public void cancel()
{
setClipboard(null);
isCut = false;
action_paste.setEnabled(false);
}
//---------------------------------------------------------

public void selectionChanged()
{
TreePath sp = tree.getSelectionPath();

// Cut and copy are enabled from the lead selection path only, while cut() and copy() filter the
// whole selection.
boolean enableCutCopy =
	(sp != null) && (hook.canPutInClipboard(sp));

// canPaste receives a null destination when nothing is selected, so hook implementations must
// accept it.
boolean enablePaste =
	(clipboard != null) && hook.canPaste(sp,clipboard);

action_cut.setEnabled(enableCutCopy);
action_copy.setEnabled(enableCutCopy);
action_paste.setEnabled(enablePaste);

}
//-------------------------------------------------------------

//--------------------------------------------
//for dimming some rendering elements

public boolean isCut(Object jnode)
{
// The dimming queries split clipboard nodes by the last operation: isCut holds only after cut,
// isCopied only after copy.
return isInClipboard(jnode) && isCut;
}
//-------------------------------------------------------------

public boolean isCopied(Object jnode)
{
return isInClipboard(jnode) && !isCut;
}
//-------------------------------------------------------------

public boolean isInClipboard(Object jnode)
{
TreePath [] cba = clipboard;
if (cba == null) return false;

for (int i=0; i<cba.length; i++)
	{
	// Membership compares the last node by identity, so an equal but distinct node object is not
	// treated as in the clipboard.
	if (cba[i].getLastPathComponent() == jnode)
		{
		return true;
		}
	}

return false;
}
//-------------------------------------------------------------

/**
Determines whether what path is subpath of ofPath.
E.g. isSubPath( {A,B}, {A,B,C,D,E} ) returns true.
 */
private static boolean isSubPath(Object [] what, Object [] ofPath)
{
// A longer path can never be a prefix, so the check stops before indexing past the end of ofPath.
if (what.length > ofPath.length) return false;

for (int i=0, len = what.length; i<len; i++)
	{
	if (what[i] != ofPath[i]) return false;
	}

return true;
}
//-------------------------------------------------------------

private static boolean pathContains
	(
	TreePath path,
	Object elt
	)
{
int pc = path.getPathCount();
								
for (int i=0; i<pc; i++)
	{
	// Nodes are compared by identity (==), not equals.
	if (elt == path.getPath()[i]) return true;
	}

return false;
}
//-------------------------------------------------------------

public interface Hook
{
/**
 * Returns true on success; a false result keeps the clipboard for a retry.
 */
boolean moveElements(TreePath dst, TreePath [] selection);
boolean copyElements(TreePath dst, TreePath [] selection);
boolean canPutInClipboard(TreePath p);
boolean canPaste(TreePath dst, TreePath [] selection);
}

}
