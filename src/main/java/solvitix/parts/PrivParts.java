/*
 * Inserts a privilege check, $user.hasPriv("code", (Long)null), for a privilege chosen in a
 * categorized selection frame over "privs". Picks flow through PartInsertionModule to toString,
 * which loads the privilege by id to read its code. For example, code "admin" yields
 * $user.hasPriv("admin", (Long)null).
 */
package solvitix.parts;

import java.awt.Window;

import solvitix.project.Session;
import solvitix.select.CategorizedSelectionFrame;
import solvitix.util.Language;

import palio.application.gui.SelectionFrame;

import torn.gui.GUIUtils;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.util.ResourceManager;

public class PrivParts extends PartInsertionModule {

	public PrivParts(Session context, TextInsertable targetEditor, boolean readOnly) {
		super("objects.insert-part.priv-title", context, targetEditor, readOnly); // $NON-NLS-1$
		this.putValue(NAME, Language.getText("objects.insert-part.priv-title")); // $NON-NLS-1$
		this.putValue(SHORT_DESCRIPTION, Language.getText("objects.insert-part.priv-description")); // $NON-NLS-1$
		this.putValue(SMALL_ICON, ResourceManager.getIcon("cool/key.png"));
		this.putValue("MenuItemIcon", ResourceManager.getIcon("cool/key.png"));
	}

    @Override
    protected String toString(Object obj) {
        try {
            // The selection must be a SimplePool.Id. A failed lookup returns null, so nothing is
            // inserted.
            SimplePool.Id id = (SimplePool.Id) obj;
            OmeaObject obj2 = context.palio().context().get(id);
            return "$user.hasPriv(\"" + obj2.getAttribute("code") + "\", (Long)null)"; //$NON-NLS-1$ //$NON-NLS-2$
        } catch (OmeaException e) {
            return null;
        }
    }

	@Override
	protected void prepareWindow(Window window) {
		((SelectionFrame)window).setSelectionDelegate(this);
	}

	@Override
	protected Window createWindow() {
		CategorizedSelectionFrame frame = new CategorizedSelectionFrame(context.palio(), "privs", readOnly);
		// The frame closes after OK and is created once, then reused by showWindow.
		frame.setCloseOnOk(true);
		GUIUtils.toScreenCorner(frame, 2);
		return frame;
	}

}
