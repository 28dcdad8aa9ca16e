/*
 * Inserts the same "$*code" text as ObjectParts, but through the session's shared objects
 * selection pane rather than a window owned by this action. actionPerformed opens that pane with
 * the main frame as owner, a title and this module as delegate. The pane's picks then reach
 * objectSelected in PartInsertionModule2.
 */
package solvitix.parts;

import java.awt.event.ActionEvent;

import solvitix.main.MainFrame;
import solvitix.project.Session;
import solvitix.util.Language;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.util.ResourceManager;

public class ObjectParts2 extends PartInsertionModule2 {

	public ObjectParts2(Session context, TextInsertable targetEditor, boolean readOnly) {
		super("objects.insert-part.object-title", context, targetEditor, readOnly); // $NON-NLS-1$
		this.putValue(NAME, Language.getText("objects.insert-part.object-title")); // $NON-NLS-1$
		this.putValue(SHORT_DESCRIPTION, Language.getText("objects.insert-part.object-description")); // $NON-NLS-1$
		this.putValue(SMALL_ICON, ResourceManager.getIcon("small/objects.png")); //$NON-NLS-1$
		this.putValue("MenuItemIcon", ResourceManager.getIcon("small/objects.png")); //$NON-NLS-1$
	}

    @Override
    protected String toString(Object obj) {
        try {
            OmeaObjectId id = (OmeaObjectId) obj;
            // A failed lookup returns null, which PartInsertionModule2 treats as nothing to
            // insert.
            OmeaObject obj2 = session.palio().context().get(id);
            return "$*" + obj2.getAttribute("code"); //$NON-NLS-1$
        } catch (OmeaException e) {
            return null;
        }
    }

    public void actionPerformed(ActionEvent event) {
    	// Unlike PartInsertionModule, this does not check isEnabled before showing the pane.
    	session.palio().objectsSelectionPane().configureAndShow(
    			MainFrame.getFrame(session),
    			Language.getText("objects.select"),
    			this, null, session.palio().objects);
	}

}
