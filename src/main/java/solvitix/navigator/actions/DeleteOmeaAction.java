/*
 * Deletes one element inside the shared local context. actionPerformed asks for confirmation,
 * gathers referrers with referencesTo, and lets the user split them in CascadeDeleteFrame. It then
 * clears references, deletes, and commits once. setItem must be called before the action fires.
 * Any OmeaException cancels all pending changes and is shown to the user.
 */
package solvitix.navigator.actions;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;

import solvitix.types.palio.PalioEnvironment;
import solvitix.types.palio.PalioType;

import palio.application.util.ActionBuilder;
import palio.application.util.BOLikeContext;
import palio.application.util.Messages;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.meta.StandardContextMetaData;
import torn.omea.framework.queries.Queries;

/**
 * Deletes the element set by setItem after a confirmation. The elements of the environment's types
 * that refer to it are offered in a CascadeDeleteFrame: those left checked are deleted with it, the
 * others lose their references to it. Everything goes in one commit of the shared local context.
 */
public class DeleteOmeaAction extends AbstractAction {
    private final PalioEnvironment environment;
    private final PalioType type;
    private final Component parent;
    private OmeaObjectId item;

    public DeleteOmeaAction(PalioEnvironment environment, PalioType type, Component parent) {
        this.environment = environment;
        this.type = type;
        this.parent = parent;
    }

    public void setItem(OmeaObjectId item) {
        this.item = item;
    }

    public void actionPerformed(ActionEvent e) {
        BOLikeContext context = environment.sharedLocalContext();
        try {
            String name = ActionBuilder.getGenericRepresentation(environment.context(), item);
            if (!Messages.confirm(parent, type.lang("confirm-delete", name)))
                return;
            // Maps each referring element to the slots that point at item. An element with two
            // such slots appears once, with both slots listed.
            Map<OmeaObjectId, List<String>> references = referencesTo(item);
            // Every referrer starts in deleted. The frame gets both sets and splits them by the
            // user's choice.
            Set<OmeaObjectId> deleted = new HashSet<OmeaObjectId>(references.keySet());
            Set<OmeaObjectId> kept = new HashSet<OmeaObjectId>();
            // When nothing refers to the item, no frame appears and deletion goes straight ahead.
            if (!deleted.isEmpty()) {
                CascadeDeleteFrame frame = new CascadeDeleteFrame(environment, deleted, kept);
                frame.showAsDialog(parent, Dialog.ModalityType.DOCUMENT_MODAL);
                frame.dispose();
                // Closing the frame without confirming returns before any edit is made, so nothing
                // needs cancelling.
                if (!frame.getResult())
                    return;
            }
            // Each kept element has every slot that pointed at item set to null, so it refers to
            // no deleted element after the commit.
            for (OmeaObjectId id : kept)
                for (String slot : references.get(id))
                    context.getEditable(id).setReference(slot, null);
            for (OmeaObjectId id : deleted)
                context.getEditable(id).makeTransitory();
            // The item itself is made transitory last. The single commit then applies all the
            // clearing and deletions together.
            context.getEditable(item).makeTransitory();
            context.commitChanges();
        } catch (OmeaException ex) {
            // Discards partial edits, so the shared context is not left half-changed for later
            // commits.
            context.cancelChanges();
            Messages.showErrorMessage(ex);
        }
    }

    /**
     * The elements of the registered types whose writable references point at the target, each
     * with the slots that do.
     */
    private Map<OmeaObjectId, List<String>> referencesTo(OmeaObjectId target) throws OmeaException {
        Map<OmeaObjectId, List<String>> result = new HashMap<OmeaObjectId, List<String>>();
        for (Object poolId : ((StandardContextMetaData) environment.getMetaData()).getPoolIds()) {
            // Only pools that have a type registered in the environment are searched.
            if (environment.getType((String) poolId) == null)
                continue;
            OmeaPool pool = environment.pool((String) poolId);
            for (String slot : pool.getSlotCollection()) {
                // Skips attributes, read-only references, and references into other pools; only
                // writable references into the target's pool can hold it.
                if (!pool.isReference(slot) || pool.isSlotReadonly(slot) || !pool.getReferencedPool(slot).equals(target.getPool()))
                    continue;
                QueryResult referring = environment.context().select(Queries.refAccess(pool, slot, target));
                while (referring.hasNext()) {
                    OmeaObjectId id = referring.next().getId();
                    // The first match for an element creates its list, and later matching slots of
                    // the same element are appended to it.
                    if (!result.containsKey(id))
                        result.put(id, new ArrayList<String>(1));
                    result.get(id).add(slot);
                }
            }
        }
        return result;
    }
}
