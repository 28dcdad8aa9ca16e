package solvitix.editor.merge;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;

import solvitix.modules.ObjectManager;
import solvitix.project.Session;
import solvitix.util.Language;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.sets.StaticSetModel;

/**
 * Tracks which objects still need an automatic merge attempt, caches successful results, and runs
 * the attempts on a background thread while repainting registered components so progress can be
 * shown.
 */
public class ConflictManager {

    private final ObjectManager objectManager;
    private final Session session;

    private CheckingNonConflictedObjectsThread checkingNonConflictedObjectsThread;

    /**
     * Pending objects; the worker thread takes from the end, so the most recently added object is
     * tested first.
     */
    private Vector<OmeaObjectId> toCheckList = new Vector<OmeaObjectId>();

    /**
     * Absent key means the object has never been tested; JUST_TESTED marks one being tested right
     * now.
     */
    private Map<OmeaObjectId, ConflictType> statusMap;
    /**
     * Holds only successful merge results; a failed attempt leaves no entry here.
     */
    private Map<OmeaObjectId,String> autoMergedCache;

    /**
     * Static, so every manager instance shares one dialog.
     */
    private static ObjectsToMergeDialog objectsToMergeDialog = null;

    /**
     * Get the certain conflict type for the set object. If the conflict type
     * has not been set for the object, null is returned.
     * 
     * @param object
     *            OmeaObjectId of the object whose conflict type is to be found.
     * @return ConflictType conflict type of the object identified by parameter
     *         'object'; null is returned if no conflict type is set for the
     *         object
     */
    public ConflictType getConflictType(OmeaObjectId object) {
        if (statusMap.containsKey(object))
            return statusMap.get(object);
        else
            return null;
    }

    public enum ConflictType {

        JUST_TESTED, // a state set just before the automatic merging process -
                        // need to do it cos repainting must go on while being
                        // tested

        // automatic merging results:
        NON_CONFLICTED, // an object is ok for merging
        CONFLICTED // an object is in conflict and must be merged manually
    }

    private final StaticSetModel<OmeaObjectId> conflictedObjects = new StaticSetModel<OmeaObjectId>(
            Spaces.javaClass(OmeaObjectId.class));

    private List<JComponent> toRepaintComponents = new ArrayList<JComponent>();

    public ConflictManager(ObjectManager objectManager, Session context) {
        this.objectManager = objectManager;
        this.session = context;
        // Created but not started; addConflictedObject starts a new thread once this one is not
        // alive.
        this.checkingNonConflictedObjectsThread = new CheckingNonConflictedObjectsThread();
        statusMap = Collections.synchronizedMap(new HashMap<OmeaObjectId, ConflictType>());
        autoMergedCache = Collections.synchronizedMap(new HashMap<OmeaObjectId, String>());

    }

    public ConflictType getConflictTypeStatus(OmeaObjectId objectId) {
        return statusMap.get(objectId);
    }

    /**
     * Sets a conflict type to the certain object.
     * 
     * @param objectId
     *            OmeaObjectId of the object whose conflict type is to be set.
     * @param conflictType
     *            ConflictType of the objectID specified by parameter 'objectId'
     */
    public void setConflictTypeStatus(OmeaObjectId objectId,
            ConflictType conflictType) {
        statusMap.put(objectId, conflictType);
    }

    /**
     * Returns the text that is the result of the successful autoMerge for the
     * object corresponding to the specified objectId.
     * 
     * @param objectId
     *            objectId of the object whose content has been automatically
     *            merged and cached
     * @return the string of text that was the result of successful auto merge
     *         and has been stored in the cache; returns null if the object with
     *         the certain objectId does not exist in the auto merge cache
     */
    public String getAutoMergedCachedText(OmeaObjectId objectId) {
        return autoMergedCache.get(objectId);
    }

    /**
     * Based on the specified objectId, returns the text that is the result of
     * the autoMerge. NOTE: This method will execute the auto merging process -
     * possibly time consuming - if the result isn't already stored in the cache
     * of the auto-merged text!
     * 
     * @param objectId
     *            objectId of the object whose string of text is the result of
     *            the auto merge of the text version of that object
     * @return a string of text that is the result of the auto merging process
     *         performed on the specified object,identified by objectId
     */
    public String getAutoMergedText(OmeaObjectId objectId) {
        // A cached result wins over the status, so an object that merged once is never merged
        // again.
        if (getAutoMergedCachedText(objectId) != null)
            // if the auto-merged string of the object has been stored in the
            // map...
            return getAutoMergedCachedText(objectId);
        // An object that already has a status but no cached text is either conflicted or being
        // tested, so null is returned here and no second merge is started.
        if (!statusMap.containsKey(objectId))
            return fireAutoMergeObject(objectId);
        return null;
    }

    /**
     * Tests the object's version for automatic merging and returns the merged
     * text or - in case automatic merging failed - returns null.
     * 
     * @param objectId
     *            objectId of the object to be auto merged; NOTE that this
     *            object must be conflicted
     * @return contents of the automatically merged object, or null if failed
     */
    public String fireAutoMergeObject(OmeaObjectId objectId) {

        // Runs a three-way merge of base, incoming and local text; a null result means it could
        // not merge without help.
        String autoMergedVersion = FileMergePane.getAutoMergedVersion(
                getBaseVersionText(objectId), getIncomingVersionText(objectId),
                getLocalVersionText(objectId));

        ConflictType conflictType = (autoMergedVersion != null ? ConflictType.NON_CONFLICTED
                : ConflictType.CONFLICTED);

        // Only successful merges are cached, so a CONFLICTED object keeps returning null from the
        // cache.
        if (autoMergedVersion != null)
            autoMergedCache.put(objectId, autoMergedVersion);

        // Overwrites any earlier status, including JUST_TESTED set by the worker thread.
        statusMap.put(objectId, conflictType);

        return autoMergedVersion;
    }

    // -------------------------------------------------------------------
    // adding a component from which will be the repainting method issued
    public void addComponentToRepaint(JComponent component) {
        toRepaintComponents.add(component);
    }

    // methods
    private void repaintComponents() {
        for (JComponent component : toRepaintComponents)
            component.repaint();
    }

    // --------------------------------------------------------------------

    public StaticSetModel<OmeaObjectId> getConflictedObjects() {
        return conflictedObjects;
    }

    public Session getSession() {
        return session;
    }

    public void addConflictedObject(OmeaObjectId objectId) {
        conflictedObjects.addObject(objectId);
        toCheckList.add(objectId);
        // Restarts the worker only when it has stopped, so at most one checking thread runs at a
        // time from this call.
        if (checkingNonConflictedObjectsThread == null
                || !checkingNonConflictedObjectsThread.isAlive()) {
            checkingNonConflictedObjectsThread = new CheckingNonConflictedObjectsThread();
            checkingNonConflictedObjectsThread.start();
        }
    }

    public void removeConflictedObject(OmeaObjectId objectId) {
        conflictedObjects.removeObject(objectId);
        toCheckList.remove(objectId);
        // When the last conflict is removed the dialog is closed; this assumes the dialog was
        // already created by displayDialog.
        if (!isAnyConflict()) {
            objectsToMergeDialog.disposeWindow();
        }
    }

    private void displayDialog() {
        try {
            if (objectsToMergeDialog == null) {
                objectsToMergeDialog = new ObjectsToMergeDialog(Language
                        .getText("merging.conflict-dialog-title"), this);
            }
            // The dialog is shown only when it is not on screen yet, so repeated calls do not open
            // it twice.
            if (!objectsToMergeDialog.isDisplayable()) {
                // if the dialog wasn't closed by user, display it!
                objectsToMergeDialog.showAsDialog(objectManager
                        .getContentEditor(),
                        Dialog.ModalityType.DOCUMENT_MODAL);
            }
        } catch (OmeaException e) {
            e.printStackTrace();
        }
    }

    public boolean isAnyConflict() {
        return getConflictedObjects().getObjectCount() > 0;
    }

    public void fireConflictResolving() {
        if (isAnyConflict()) {
            displayDialog();
        }
    }

    public ObjectManager getObjectManager() {
        return objectManager;
    }

    private class CheckingNonConflictedObjectsThread extends Thread {

        public void run() {

            OmeaObjectId objectId;
            // --------------------------------------------------------------------
            while (!toCheckList.isEmpty()) {
                // The list is only shrunk by removal, so the loop ends once every queued id has
                // been tested or removed.
                objectId = toCheckList.lastElement();

                synchronized (getConflictedObjects()) {
                    // An id no longer in the conflicted set is skipped, and the loop goes on to
                    // the next one.
                    if (!getConflictedObjects().contains(objectId)) {
                        // if the object has been switched from the
                        // conflicted to non-conflicted set - it must be resolved
                        toCheckList.remove(objectId);
                        continue;
                    }

                    // Set under the set's lock before the slow merge, so painters see the "testing
                    // now" state during the merge.
                    statusMap.put(objectId, ConflictType.JUST_TESTED);

                    try {
                        repaintComponents();
                        // the conflict status is just "testing now" - show that
                        // in the progress bars...
                    } catch (Exception e) {
                        // if the JFrame that this Thread is from - was closed
                        return;
                    }
                }
                // Runs outside the lock, so the conflicted set stays usable during the possibly
                // slow merge.
                fireAutoMergeObject(objectId);
                toCheckList.remove(objectId); // the object has been checked if
                                                // needed to be automatically
                                                // resolved - remove it from the
                                                // checking list
                repaintComponents();
            }
            // --------------------------------------------------------------------

        }
    }

    /**
     * Returns the text version of the locally edited item identified by the
     * objectId.
     * 
     * @return the current content of the locally edited item as a string.
     */
    public String getLocalVersionText(OmeaObjectId objectId) {
        return objectManager.getEditContext().getItemContent(objectId)
                .toString();
    }

    /**
     * Returns base conflict version (base editing version before editing took
     * place), as kept by the document sharing context of the content editor.
     * 
     * @return the base text of the item identified by the objectId.
     */
    public String getBaseVersionText(OmeaObjectId objectId) {
        return objectManager.getContentEditor().getDocumentSharingContext()
                .getBaseText(objectId);
    }

    /**
     * Returns a reference document for merging that item. This document is
     * loaded from the content attribute of the tag referenced by the item.
     * 
     * @return text document containing content as string, based on the tag
     *         referenced by the item; null if it could not be read. For
     *         merging.
     */
    public String getIncomingVersionText(OmeaObjectId objectId) {
        String incomingVersion = null;
        try {
            // Reads the object, follows its "tag" reference and takes that object's "content"
            // attribute as the incoming text.
            incomingVersion = (String) session.palio().context().get(
                    session.palio().context().get(objectId, false)
                            .getReference("tag")).getAttribute("content");
        } catch (OmeaException e) {
            e.printStackTrace();
        }
        return incomingVersion;
    }


}
