/*
 * Inserts a $global.get("key") call for a global parameter picked in SelectGlobalFrame. The
 * selection arrives as a whole OmeaObject rather than an id, so no lookup is needed before
 * building the text.
 */
package solvitix.parts;

import java.awt.Window;

import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.gui.SelectionFrame;

import torn.gui.GUIUtils;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.std.SimplePool;
import torn.util.ResourceManager;

public class ParamParts extends PartInsertionModule {

	public ParamParts(Session context, TextInsertable targetEditor, boolean readOnly) {
		super("objects.insert-part.param-title", context, targetEditor, readOnly); // $NON-NLS-1$
		this.putValue(NAME, Language.getText("objects.insert-part.param-title")); // $NON-NLS-1$
		this.putValue(SHORT_DESCRIPTION, Language.getText("objects.insert-part.param-description")); // $NON-NLS-1$
		this.putValue(SMALL_ICON, ResourceManager.getIcon("cool/parameters.png"));
		this.putValue("MenuItemIcon", ResourceManager.getIcon("cool/parameters.png"));
	}

    @Override
    protected String toString(Object obj) {
        // The key of the object's SimplePool.Id becomes the name; for example, key "lang" gives
        // $global.get("lang"). With no lookup, this never returns null.
        OmeaObject obj2 = (OmeaObject) obj;
        return "$global.get(\"" + ((SimplePool.Id)obj2.getId()).getKey() + "\")";
    }

	@Override
	protected void prepareWindow(Window window) {
		((SelectionFrame)window).setSelectionDelegate(this);
	}

	@Override
	protected Window createWindow() {
		// A constant true is passed here instead of this module's readOnly flag.
		SelectGlobalFrame frame = new SelectGlobalFrame(context, Language.getText("globals.select"), true);
		GUIUtils.toScreenCorner(frame, 2);
		return frame;
	}

}
