/*
 * A Swing action that loads the version history of the item set through setItem and acts on it
 * according to its variant. SHOW_HISTORY opens ShowObjectHistoryFrame with the whole history. The
 * two COMPARE variants pick a latest date through FileHistoryAccess and compare that archived
 * state with the local object. setItem must be called before the action fires, since every path
 * reads selectedItem.
 */
package solvitix.navigator.actions;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractAction;

import solvitix.editor.compare.FileComparisonPane;
import solvitix.editor.compare.FileHistoryAccess;
import solvitix.gui.DesignerPane;
import solvitix.modules.ObjectManager;
import solvitix.project.Session;
import solvitix.types.palio.PalioEnvironment;
import solvitix.util.Language;

import palio.application.util.Messages;

import torn.editor.context.StorageException;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

public class ShowObjectHistoryAction extends AbstractAction
{
    public enum ActionVariant { SHOW_HISTORY, COMPARE_LAST_REVISION, COMPARE_LAST_ARCHIVED }

    private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss");    

    private final ObjectManager objectManager;
    private OmeaObjectId selectedItem;
    private final ActionVariant variant;
    private final Component parent;
    private final Session session; 
    
    public ShowObjectHistoryAction(ActionVariant variant, ObjectManager manager, PalioEnvironment environment, Component parent)
    {
        this.variant = variant;
        this.objectManager = manager;
        this.parent = parent;
        this.session = environment.getSession();
    }

    public void actionPerformed(ActionEvent event)
    {
        try
        {
            // A reverse-ordered TreeMap keeps the newest date first; each element is keyed by its
            // Date at index 1, so a later element with the same date replaces an earlier one.
            Map<Date, Object[]> objectHistory = new TreeMap<Date, Object[]>(Collections.<Date>reverseOrder());
            
            for (Object[] element : session.versioningGetHistory(selectedItem))
                objectHistory.put((Date)element[1], element);

            // Only the flag passed to getLatestDate differs: false for COMPARE_LAST_ARCHIVED and
            // true for COMPARE_LAST_REVISION.
            if(variant == ActionVariant.COMPARE_LAST_ARCHIVED)
                showIfDateNotNull(FileHistoryAccess.getLatestDate(objectHistory, false));
            else if(variant == ActionVariant.COMPARE_LAST_REVISION)
                showIfDateNotNull(FileHistoryAccess.getLatestDate(objectHistory, true));
            else
            {
                // An empty history shows an info message instead of an empty frame.
                if(objectHistory.size() > 0)
                {
                    ShowObjectHistoryFrame historyFrame = new ShowObjectHistoryFrame(objectManager.getContentEditor(), selectedItem, objectHistory);
                    historyFrame.showAsDialog(parent, Dialog.ModalityType.DOCUMENT_MODAL);
                }
                else
                    Messages.showInfoMessage(parent,Language.getText("versioning.any-archival-objects"));
            }
        }
        catch (OmeaException ex)
        {
            Messages.showErrorMessage(ex);
        }
    }
    
    /**
     * Compares the archived state at the given date with the local object; a null date means
     * nothing matched, and an info message is shown instead.
     */
    private void showIfDateNotNull(Date date) throws OmeaException
    {
        if(date != null)
        {
            try
            {
                FileComparisonPane comparison = 
                        new FileComparisonPane(objectManager.getContentEditor(), date.toString(),
                        FileHistoryAccess.getArchivedState(session, selectedItem, date), "Local", selectedItem);
                
                if(comparison.areDocumentsIdentical())
                    Messages.showInfoMessage(parent, Language.getText("versioning.comparing-document-identical"));
                else
                    comparison.showAsDialog(parent, Dialog.ModalityType.DOCUMENT_MODAL, DesignerPane.FULL_SCREEN);
                
                // Disposed in both branches, after an identical result as well as after the dialog
                // closes.
                comparison.dispose();
            }
            catch (StorageException e)
            {
                Messages.showErrorMessage(e);
            }
        }
        else
            Messages.showInfoMessage(parent, Language.getText("versioning.no-archival-objects"));
    }
    
    /**
     * Must be set before actionPerformed, because history loading and every comparison use this
     * item.
     */
    public void setItem(OmeaObjectId item)
    {
        this.selectedItem = item;
    }
}
