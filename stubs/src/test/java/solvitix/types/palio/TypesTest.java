package solvitix.types.palio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import solvitix.types.Portal;
import solvitix.util.configuration.DesignerConfiguration;

import palio.services.designer.PalioMetaData;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.MemoryContext;
import torn.omea.gui.models.trees.ObjectTreeModel;

class TypesTest {

    /** The navigator's folders: subtypes hang under their parent, ordered by title (code or name). */
    @Test
    void theTypeTreeHangsSubtypesUnderTheirParentOrderedByTitle() throws Exception {
        MemoryContext store = new MemoryContext(PalioMetaData.getInstance());
        OmeaObjectId root = Portal.create(store, PalioMetaData.types(), "name", "root", "code", "r");
        OmeaObjectId beta = Portal.create(store, PalioMetaData.types(), "name", "beta", "code", "a", "parent", root);
        OmeaObjectId alpha = Portal.create(store, PalioMetaData.types(), "name", "Alpha", "code", "b", "parent", root);
        try (Portal portal = new Portal()) {
            portal.serve("palio.designer-sql", store);
            portal.session.palio().connect(portal.client());
            ObjectTreeModel tree = Portal.swing(() -> portal.session.palio().types.treeModel());

            assertEquals(List.of(root), Portal.await(List.of(root), () -> Portal.children(tree, ObjectTreeModel.ROOT)));
            List<Object> byTitle = DesignerConfiguration.codePriority().get() ? List.of(beta, alpha) : List.of(alpha, beta);
            assertEquals(byTitle, Portal.await(byTitle, () -> Portal.children(tree, root)));
        }
    }
}
