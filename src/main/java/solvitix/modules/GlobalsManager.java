/*
 * Shows the global parameters as a single selection pane that is the whole content of the module.
 * The pane is read-only for users without the designer role, and other modules can select a
 * parameter through showItem.
 */
package solvitix.modules;

import java.awt.Container;
import java.awt.Dimension;

import solvitix.main.Module;
import solvitix.project.Session;
import solvitix.util.Language;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.selectors.Selector;

/** Manager globálních parametru.
 *
 */
public class GlobalsManager extends Module {

    private final Selector paramSelector;

    public GlobalsManager(Session session) {
        super(session, "GLOBALS_MANAGER", Language.getText(
            "globals.module-title"));
        this.paramSelector =
            session.palio().globals.createSelectionPane(this.isReadOnly());
            // Preferred size of 200 by 400 pixels for the pane that fills the module.
            this.paramSelector.getPane().setPreferredSize(new Dimension(200,400));
    }

    public Container createContentPane() {
        return this.paramSelector.getPane();
    }

    public void requestFocusInWindow() {
        this.paramSelector.getControl().requestFocusInWindow();
    }

    /**
     * Items that are not object ids are ignored.
     */
    public void showItem(Object item) {
        if (item instanceof OmeaObjectId) {
            this.paramSelector.setSelectedItem(item);
        }
    }

    /** Returns true, unless the user has the "designer" role.
     */
    private boolean isReadOnly() {
        return !this.session.hasRoles(false, "designer");
    }
}
