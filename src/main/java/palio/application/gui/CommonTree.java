/*
 * A tree component that either wraps a plain TreeModel or builds one from an object tree model and
 * any number of changes models through SwingModels. It listens to every changes model given and
 * rebuilds its UI when one reports that all objects changed. Both constructors enable tooltips.
 * dispose() releases the model if it is Disposable.
 */
package palio.application.gui;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.TreeModel;

import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.gui.swing.SwingModels;
import torn.util.Disposable;

/**
 * Commons tree class
 *
 */
public class CommonTree extends JTree implements Disposable, ObjectChangesListener
{
    public CommonTree( TreeModel treeModel )
    {
        super( treeModel );
        ToolTipManager.sharedInstance().registerComponent( this );
    }

    public CommonTree( ObjectTreeModel treeModel, ObjectChangesModel...changesModels )
    {
        super ( SwingModels.createTree( treeModel, changesModels ) );

        // Each changes model gets this tree as a listener, so allObjectsChanged from any of them
        // refreshes the whole tree.
        for (ObjectChangesModel changesModel : changesModels)
        {
            changesModel.addObjectChangesListener( this );
        }

        ToolTipManager.sharedInstance().registerComponent( this );
    }

    public void dispose()
    {
        TreeModel model = getModel();

        // Only a Disposable model is released; a plain TreeModel passed to the first constructor
        // is left as is.
        if (model instanceof Disposable)
            ((Disposable) model).dispose();
    }

    public void objectChanged( Object changedObject )
    {
        // nothing to do here
    }

    public void allObjectsChanged()
    {
        // updateUI reinstalls the UI delegate, which drops cached node sizes and repaints the
        // tree.
        updateUI();
    }
}
