/*
 * Checks the layout and pruning of a reference graph view. Objects are placed in rows by their
 * distance from the root object 1, and an object the root cannot reach is placed below them. A
 * point inside a node's rectangle finds that node, and removeMostReferenced deletes nodes starting
 * with the one that has the most incoming references.
 */
package solvitix.tools.relgraph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import palio.services.designer.PalioMetaData;

import torn.omea.framework.core.OmeaObjectId;

class GraphViewTest {

    private static OmeaObjectId object(long number) {
        return PalioMetaData.objects().getObjectId(number);
    }

    @Test
    void objectsAreLaidOutByDistanceFromTheRootAndTheMostReferencedOneIsRemoved() {
        ReferenceGraph graph = new ReferenceGraph();
        // The edges are 1→2, 1→3 and 2→3, and 4 is isolated, so object 3 is referenced twice and
        // object 2 once.
        graph.insertNode(object(1), Arrays.asList(object(2), object(3)));
        graph.insertNode(object(2), Arrays.asList(object(3)));
        graph.insertNode(object(3), Collections.<OmeaObjectId>emptyList());
        graph.insertNode(object(4), Collections.<OmeaObjectId>emptyList());
        // The tools are built with null arguments, and the only root is object 1.
        GraphView view = new GraphView(new ObjectRelationshipTools(null, null, null), graph, Collections.singleton(object(1)));

        Rectangle root = view.getNodeRect(graph.getNodeWith(object(1)));
        Rectangle first = view.getNodeRect(graph.getNodeWith(object(2)));
        Rectangle second = view.getNodeRect(graph.getNodeWith(object(3)));
        Rectangle unreached = view.getNodeRect(graph.getNodeWith(object(4)));
        // Both 2 and 3 are referenced directly by the root, so they share a row even though 3 can
        // also be reached through 2.
        assertEquals(first.y, second.y);
        // The root sits above its references, and object 4, which the root cannot reach, sits
        // below them.
        assertTrue(root.y < first.y && first.y < unreached.y);
        // A point one pixel inside the top-left corner of object 3's rectangle must resolve to
        // object 3.
        assertEquals(object(3), view.getNodeAt(second.x + 1, second.y + 1).getObject());

        // Object 3, with two incoming references, goes first. After that only 2 is still
        // referenced (by 1), so the second call removes it.
        view.removeMostReferenced();
        assertNull(graph.getNodeWith(object(3)));
        view.removeMostReferenced();
        assertNull(graph.getNodeWith(object(2)));
    }
}
