package solvitix.types.versioner;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import solvitix.types.Portal;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.std.MemoryContext;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.gui.selectors.TreeSelector;

class VersionsTest {

    /** The versions module: a version hangs under its parent, siblings from the oldest. */
    @Test
    void theVersionTreeHangsVersionsUnderTheirParentByCreationDate() throws Exception {
        MemoryContext store = new MemoryContext(VersionerMetaData.getInstance());
        OmeaPool versions = store.getMetaData().getPool("versions");
        OmeaObjectId first = Portal.create(store, versions, "name", "1.0", "create-date", new Date(1000));
        OmeaObjectId later = Portal.create(store, versions, "name", "1.2", "create-date", new Date(3000), "parent", first);
        OmeaObjectId earlier = Portal.create(store, versions, "name", "1.1", "create-date", new Date(2000), "parent", first);
        try (Portal portal = new Portal()) {
            portal.serve("palio.versioner-sql", store);
            VersionerEnvironment environment = portal.session.versioner();
            environment.connect(portal.client());
            ObjectTreeModel tree = Portal.swing(() -> ((TreeSelector) environment.versions.createSelectionPane(false)).getMapper());

            assertEquals(List.of(first), Portal.await(List.of(first), () -> Portal.children(tree, ObjectTreeModel.ROOT)));
            assertEquals(List.of(earlier, later), Portal.await(List.of(earlier, later), () -> Portal.children(tree, first)));
            assertEquals("1.1", Portal.swing(() -> environment.versions.cachedPresentationForTree().getTitle(earlier)));
        }
    }
}
