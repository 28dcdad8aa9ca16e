/*
 * Keeps one node per object id in insertion order, with reverse edges maintained alongside the
 * forward ones. A node's forward list is fixed when it is inserted. Referee sets are updated
 * whenever a node is inserted or removed, so they only name objects present in the graph.
 * References to absent objects stay in forward lists with no node to update. The view sets row and
 * column, and getNodeAt reads them.
 */
package solvitix.tools.relgraph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import torn.omea.framework.core.OmeaObjectId;

/**
 * Graph of references between objects: one node per object, holding the objects it references
 * and the objects of the graph that reference it.
 */
public class ReferenceGraph {

    public static class Node {
        private final OmeaObjectId object;
        private final Collection<OmeaObjectId> referencedObjects;
        /**
         * A set, so each referee is listed once, in order of arrival.
         */
        private final Collection<OmeaObjectId> refereeObjects = new LinkedHashSet<OmeaObjectId>();
        /** Grid place given by the view; -1 until placed. */
        int row = -1;
        /**
         * With both at -1, getNodeAt(-1, -1) matches an unplaced node.
         */
        int column = -1;

        Node(OmeaObjectId object, Collection<OmeaObjectId> referencedObjects) {
            this.object = object;
            // Drops duplicates and keeps first-seen order: [a, b, a] becomes [a, b].
            this.referencedObjects = new ArrayList<OmeaObjectId>(new LinkedHashSet<OmeaObjectId>(referencedObjects));
        }

        public OmeaObjectId getObject() {
            return object;
        }

        public Collection<OmeaObjectId> getReferencedObjects() {
            // A read-only live view, so it shows later changes too.
            return Collections.unmodifiableCollection(referencedObjects);
        }

        public Collection<OmeaObjectId> getRefereeObjects() {
            return Collections.unmodifiableCollection(refereeObjects);
        }
    }

    private final LinkedHashMap<OmeaObjectId, Node> nodes = new LinkedHashMap<OmeaObjectId, Node>();

    /**
     * Adds the node of an object (replacing an earlier one); the collection is copied, so the
     * caller may reuse it.
     */
    public Node insertNode(OmeaObjectId object, Collection<OmeaObjectId> referencedObjects) {
        Node old = nodes.get(object);
        if (old != null) {
            // First detaches the old node from its targets' referee sets, so targets no longer
            // referenced keep no stale entry.
            removeNode(old);
        }
        Node node = new Node(object, referencedObjects);
        // Scans every other node's forward list before the node is stored, so a self-reference is
        // picked up only by the loop below.
        for (Node other : nodes.values()) {
            if (other.referencedObjects.contains(object)) {
                node.refereeObjects.add(other.object);
            }
        }
        nodes.put(object, node);
        // Registers the node as a referee of each target already present; targets inserted later
        // find it through the scan above.
        for (OmeaObjectId referenced : node.referencedObjects) {
            Node target = nodes.get(referenced);
            if (target != null) {
                target.refereeObjects.add(object);
            }
        }
        return node;
    }

    public void removeNode(Node node) {
        // Ignores a node that is no longer the one stored for its object, so an already replaced
        // handle cannot remove its successor.
        if (nodes.get(node.object) != node) {
            return;
        }
        nodes.remove(node.object);
        for (OmeaObjectId referenced : node.referencedObjects) {
            Node target = nodes.get(referenced);
            if (target != null) {
                target.refereeObjects.remove(node.object);
            }
        }
    }

    public Node getNodeWith(OmeaObjectId object) {
        return nodes.get(object);
    }

    /**
     * Linear scan; when two nodes share a place, the earlier inserted one wins.
     */
    public Node getNodeAt(int column, int row) {
        for (Node node : nodes.values()) {
            if (node.column == column && node.row == row) {
                return node;
            }
        }
        return null;
    }

    public Collection<Node> getNodes() {
        return Collections.unmodifiableCollection(nodes.values());
    }
}
