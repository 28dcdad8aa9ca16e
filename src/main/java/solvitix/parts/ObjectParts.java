/*
 * Inserts a "$*code" reference to an object picked in a categorized selection frame over
 * "objects". PartInsertionModule creates the frame once, has prepareWindow attach this module as
 * delegate, and routes each pick to toString. toString loads the object by its id to read its
 * "code" attribute.
 */
package solvitix.parts;

import java.awt.Window;

import solvitix.project.Session;
import solvitix.select.CategorizedSelectionFrame;
import solvitix.util.Language;

import palio.application.gui.SelectionFrame;

import torn.gui.GUIUtils;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.util.ResourceManager;

public class ObjectParts extends PartInsertionModule {

	public ObjectParts(Session context, TextInsertable targetEditor, boolean readOnly) {
		super("objects.insert-part.object-title", context, targetEditor, readOnly); // $NON-NLS-1$
		this.putValue(NAME, Language.getText("objects.insert-part.object-title")); // $NON-NLS-1$
		this.putValue(SHORT_DESCRIPTION, Language.getText("objects.insert-part.object-description")); // $NON-NLS-1$
		this.putValue(SMALL_ICON, ResourceManager.getIcon("small/objects.png")); //$NON-NLS-1$
		this.putValue("MenuItemIcon", ResourceManager.getIcon("small/objects.png")); //$NON-NLS-1$
	}

    @Override
    protected String toString(Object obj) {
        try {
            // Selections arrive as OmeaObjectId. A failed lookup returns null, so nothing is
            // inserted.
            OmeaObjectId id = (OmeaObjectId) obj;
            OmeaObject obj2 = context.palio().context().get(id);
            return "$*" + obj2.getAttribute("code"); //$NON-NLS-1$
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
		CategorizedSelectionFrame frame = new CategorizedSelectionFrame(context.palio(), "objects", readOnly);
		// Closing on OK hides the frame after a pick; showWindow reuses the same instance next
		// time.
		frame.setCloseOnOk(true);
		GUIUtils.toScreenCorner(frame, 2);
		return frame;
	}

}
