/*
 * Inserts a $page.url("code") expression for a page chosen in a categorized selection frame over
 * "pages". Picks come back through objectSelected in PartInsertionModule. toString loads the page
 * by its SimplePool.Id and reads its code; for example, code "home" yields $page.url("home").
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

public class PageParts extends PartInsertionModule {

	public PageParts(Session context, TextInsertable targetEditor, boolean readOnly) {
		super("objects.insert-part.page-title", context, targetEditor, readOnly); // $NON-NLS-1$
		this.putValue(NAME, Language.getText("objects.insert-part.page-title")); // $NON-NLS-1$
		this.putValue(SHORT_DESCRIPTION, Language.getText("objects.insert-part.page-description")); // $NON-NLS-1$
		this.putValue(SMALL_ICON, ResourceManager.getIcon("small/document.png")); //$NON-NLS-1$
		this.putValue("MenuItemIcon", ResourceManager.getIcon("small/document.png")); //$NON-NLS-1$
	}

    @Override
    protected String toString(Object obj) {
        try {
            // The selection must be a SimplePool.Id. A failed lookup returns null, so
            // PartInsertionModule skips the insertion.
            SimplePool.Id id = (SimplePool.Id) obj;
            OmeaObject obj2 = context.palio().context().get(id);
            return "$page.url(\"" + obj2.getAttribute("code") + "\")"; //$NON-NLS-1$ //$NON-NLS-2$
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
		CategorizedSelectionFrame frame = new CategorizedSelectionFrame(context.palio(), "pages", readOnly);
		// The frame closes after OK and is created only once, then reused by showWindow.
		frame.setCloseOnOk(true);
		GUIUtils.toScreenCorner(frame, 2);
		return frame;
	}

}
