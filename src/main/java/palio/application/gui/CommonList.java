/*
 * A list component that either wraps a plain ListModel or joins an object list model and a changes
 * model through SwingModels. In the second form it listens to the changes model and rebuilds its
 * UI when all objects change. Both constructors enable tooltips. dispose() releases the model if
 * it is Disposable.
 */
package palio.application.gui;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ToolTipManager;

import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.swing.SwingModels;
import torn.util.Disposable;

/**
 * Commons list class
 *
 */
public class CommonList<K> extends JList implements Disposable, ObjectChangesListener<K>
{
    public CommonList( ListModel listModel )
    {
        super( listModel );
        // Cell tooltips from the renderer show only for components registered with the
        // ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent( this );
    }

    public CommonList( ObjectListModel<K> listModel, ObjectChangesModel<K> changesModel )
    {
        super( SwingModels.createList( listModel, changesModel ) );
        changesModel.addObjectChangesListener(this);
        ToolTipManager.sharedInstance().registerComponent( this );
    }

    public void dispose()
    {
        ListModel model = getModel();

        if (model instanceof Disposable)
            ((Disposable) model).dispose();
    }

    public void objectChanged( K changedObject )
    {
        // nothing to do here
    }

    public void allObjectsChanged()
    {
        // updateUI reinstalls the UI delegate, which drops cached cell sizes and repaints every
        // row.
        updateUI();
    }
}
