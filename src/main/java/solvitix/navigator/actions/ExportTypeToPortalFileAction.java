/*
 * Asks for a target ZIP file named after the root type's code, or "portal" with no root. It then
 * collects objects into a CreatePortalFileProcess and starts its export. With no root, it adds
 * every type and all media, objects, pages and privileges. With a root, it adds the root's subtree
 * and only the content whose type reference lies inside that subtree. Codes are off, so the file
 * names everything by key. Errors raised while collecting are shown in a message.
 */
package solvitix.navigator.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import solvitix.portal.CreatePortalFileProcess;
import solvitix.types.palio.PalioEnvironment;
import solvitix.util.FileOperation;
import solvitix.util.Language;

import palio.application.util.Messages;
import palio.services.designer.PalioMetaData;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.util.ResourceManager;

/**
 * Writes a portal file holding the type set by setRoot, its subtypes and the media, objects, pages
 * and privileges in all of them; with no root, the whole portal.
 */
public class ExportTypeToPortalFileAction extends AbstractAction {
    private final PalioEnvironment environment;
    private final Component parent;
    private OmeaObjectId root;

    public ExportTypeToPortalFileAction(PalioEnvironment environment, Component parent) {
        super(Language.getText("navigator.export-type"), ResourceManager.getIcon("small/save.png"));
        this.environment = environment;
        this.parent = parent;
    }

    public void setRoot(OmeaObjectId root) {
        this.root = root;
    }

    public void actionPerformed(ActionEvent e) {
        // The cast requires parent to sit inside a JFrame.
        JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(parent);
        OmeaContext context = environment.context();
        try {
            String name = root == null ? "portal" : (String) context.get(root).getAttribute("code");
            File target = FileOperation.getFileToSave(frame, name + ".zip");
            // When no file is chosen, nothing is exported.
            if (target == null)
                return;
            CreatePortalFileProcess process = new CreatePortalFileProcess(frame, false);
            if (root == null) {
                process.addObjects(context.select(Queries.all(PalioMetaData.types())));
                for (SimplePool pool : contentPools())
                    process.addObjects(context.select(Queries.all(pool)));
            } else {
                List<OmeaObjectId> types = subtree(context, root);
                // The selection holds the root and all of its descendants.
                process.addObjects(context.select(Queries.oneOf(types)));
                for (SimplePool pool : contentPools())
                    process.addObjects(context.select(Queries.refAccessOneOf(pool, "type", types)));
            }
            // This only starts the background process; the file is written there, after this
            // method returns.
            process.exportAll(context, target);
        } catch (Exception ex) {
            Messages.showErrorMessage(ex);
        }
    }

    private static SimplePool[] contentPools() {
        return new SimplePool[] { PalioMetaData.media(), PalioMetaData.objects(), PalioMetaData.pages(), PalioMetaData.privs() };
    }

    /** The type and its descendants, level by level. */
    private static List<OmeaObjectId> subtree(OmeaContext context, OmeaObjectId type) throws OmeaException {
        List<OmeaObjectId> result = new ArrayList<OmeaObjectId>();
        // Example: root A, with children B and C and with D under B, gives A, then B and C, then
        // D. The loop ends on the first round that finds no children.
        Collection<OmeaObjectId> level = Collections.singleton(type);
        while (!level.isEmpty()) {
            result.addAll(level);
            QueryResult children = context.select(Queries.refAccessOneOf(PalioMetaData.types(), "parent", level));
            level = new ArrayList<OmeaObjectId>();
            while (children.hasNext())
                level.add(children.next().getId());
        }
        return result;
    }
}
