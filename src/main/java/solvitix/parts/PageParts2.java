/*
 * Inserts the same $page.url("code") text as PageParts, but takes picks from the session's shared
 * objects selection pane. The pane is opened over the pages collection with the "pages.select"
 * title. objectSelected in PartInsertionModule2 is what connects the pane's choice back to the
 * editor.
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

public class PageParts2 extends PartInsertionModule2 {

	public PageParts2(Session context, TextInsertable targetEditor, boolean readOnly) {
		super("objects.insert-part.page-title", context, targetEditor, readOnly); // $NON-NLS-1$
		this.putValue(NAME, Language.getText("objects.insert-part.page-title")); // $NON-NLS-1$
		this.putValue(SHORT_DESCRIPTION, Language.getText("objects.insert-part.page-description")); // $NON-NLS-1$
		this.putValue(SMALL_ICON, ResourceManager.getIcon("small/document.png")); //$NON-NLS-1$
		this.putValue("MenuItemIcon", ResourceManager.getIcon("small/document.png")); //$NON-NLS-1$
	}

    @Override
    protected String toString(Object obj) {
        try {
            // Any OmeaObjectId is accepted here, a wider cast than PageParts uses.
            OmeaObjectId id = (OmeaObjectId) obj;
            OmeaObject obj2 = session.palio().context().get(id);
            return "$page.url(\"" + obj2.getAttribute("code") + "\")"; //$NON-NLS-1$ //$NON-NLS-2$
        } catch (OmeaException e) {
            // A failed lookup returns null, and the editor is left unchanged.
            return null;
        }
    }

    public void actionPerformed(ActionEvent event) {
    	session.palio().objectsSelectionPane().configureAndShow(
    			MainFrame.getFrame(session),
    			Language.getText("pages.select"),
    			this, null, session.palio().pages);
	}

}
