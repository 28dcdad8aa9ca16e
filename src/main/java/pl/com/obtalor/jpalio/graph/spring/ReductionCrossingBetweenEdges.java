/*
 * Reduces edge crossings in a graph layout by trying changes on copies of the nodes and edges and
 * reporting new positions for the original nodes, which are never moved. The constructor copies
 * each node and builds matching edges between the copies, and reduce() then repeats a greedy step
 * until the crossing total stops falling. Each step maps every node to the crossing pairs it
 * touches. For those pairs it tries swapping two endpoints' positions, or moving one endpoint to
 * one of eight spots around its partner, and applies the candidate with the fewest crossings. The
 * trial methods share state through fields that hold the best candidate so far, so resetNodes must
 * run before the trials and the winner is applied only after they finish.
 */
package pl.com.obtalor.jpalio.graph.spring;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import pl.com.obtalor.jpalio.graph.impl.GraphEdge;
import pl.com.obtalor.jpalio.graph.impl.GraphNode;

public class ReductionCrossingBetweenEdges {

    /**
     * Accumulated result: each applied change adds its own map, keyed by original nodes.
     */
    Collection<Map<GraphNode, Point2D.Double>> newNodesPosition = null;
    /**
     * Rebuilt at the start of every step and cleared by reduce after it.
     */
    Map<GraphNode, Collection<GraphEdge[]>> connectedWithNodeCrossingEdges = null;

    /**
     * Original-to-copy map; the constructor replaces this initial value, and all trials move only
     * the copies.
     */
    Map<GraphNode, GraphNode> originalAndFakeNodes = new HashMap<GraphNode, GraphNode>();
    Map<GraphEdge, GraphEdge> originalAndFakeEdges = new HashMap<GraphEdge, GraphEdge>();

    /**
     * Best count found by a move trial. It is reset to the caller's baseline per crossed pair, and
     * only a strictly smaller count whose node overlaps no other copy replaces it, together with
     * closer and closerPosition.
     */
    int minNrOfCrossingAfterMoveNode;
    GraphNode closer = null;
    Point2D.Double closerPosition = null;
    /**
     * Written together with firstNodeToSwitch and secondNodeToSwitch whenever a swap strictly
     * beats the count passed in.
     */
    int minNrOfCrossingAfterSwitch;
    GraphNode firstNodeToSwitch = null;
    GraphNode secondNodeToSwitch = null;

    public ReductionCrossingBetweenEdges(Collection<GraphEdge> originalEdges,
                                         Collection<GraphNode> originalNodes) {
        // Nodes must be copied first because edgeWithCopy looks up each endpoint's copy in
        // originalAndFakeNodes; an endpoint absent from originalNodes would give the copied edge a
        // null end.
        originalAndFakeNodes = nodesWithCopy(originalNodes);
        originalAndFakeEdges = edgeWithCopy(originalEdges);
        newNodesPosition = new HashSet<Map<GraphNode, Point2D.Double>>();
    }

    private static Map<GraphNode, GraphNode> nodesWithCopy(Collection<GraphNode> originalNodes) {
        Map<GraphNode, GraphNode> nodesWithCopy = new HashMap<GraphNode, GraphNode>();
        GraphNode nodeCopy;
        for (GraphNode node : originalNodes) {
            nodeCopy = node.copy();
            nodesWithCopy.put(node, nodeCopy);
        }
        return nodesWithCopy;
    }

    private Map<GraphEdge, GraphEdge> edgeWithCopy(
            Collection<GraphEdge> originalEdges) {
        Map<GraphEdge, GraphEdge> edgesWithCopy = new HashMap<GraphEdge, GraphEdge>();
        GraphEdge fakeEdge;
        for (GraphEdge originalEdge : originalEdges) {
            GraphNode edgeSource = originalEdge.getSource();
            GraphNode edgeTarget = originalEdge.getTarget();
            // The copied edge joins the copies, so crossing tests see positions of moved copies
            // rather than the originals.
            fakeEdge = new GraphEdge(originalAndFakeNodes.get(edgeSource), originalAndFakeNodes.get(edgeTarget));
            edgesWithCopy.put(originalEdge, fakeEdge);
        }
        return edgesWithCopy;
    }

    /**
     * Reverse lookup by identity with a linear scan; returns null for a node that is not one of
     * the copies.
     */
    private GraphNode findOriginalNodeForFakeNode(GraphNode fakeNode) {
        for (Map.Entry<GraphNode, GraphNode> originalAndFakeNode : originalAndFakeNodes.entrySet()) {
            GraphNode fake = originalAndFakeNode.getValue();
            if (fake == fakeNode) {
                return originalAndFakeNode.getKey();
            }
        }
        return null;
    }


    /**
     * A HashSet of arrays compares by reference, so when both edges share an endpoint, the same
     * pair array added twice under that node is stored once.
     */
    private static void addCrossedPairToMap(GraphNode node, GraphEdge[] crossedPair, Map<GraphNode, Collection<GraphEdge[]>> nodes) {
        if (nodes.keySet().contains(node)) {
            Collection<GraphEdge[]> crossedPairs = nodes.get(node);
            crossedPairs.add(crossedPair);
        } else {
            Collection<GraphEdge[]> crossedPairs = new HashSet<GraphEdge[]>();
            crossedPairs.add(crossedPair);
            nodes.put(node, crossedPairs);
        }
    }


    /**
     * Pairs are tested with i < j, so each unordered pair is seen once. For example, if a-b
     * crosses c-d, one array {ab, cd} is stored under a, b, c and d.
     */
    private Map<GraphNode, Collection<GraphEdge[]>> getNodeAndItCrossedEdgesPairs() {
        Map<GraphNode, Collection<GraphEdge[]>> nodes = new HashMap<GraphNode, Collection<GraphEdge[]>>();
        int totalNrOfEdges = originalAndFakeEdges.size();
        Object[] actualEdges = originalAndFakeEdges.values().toArray();
        for (int i = 0; i < totalNrOfEdges; i++) {
            GraphEdge firstEdge = (GraphEdge) actualEdges[i];
            GraphNode firstEdgeSource = firstEdge.getSource();
            GraphNode firstEdgeTarget = firstEdge.getTarget();
            for (int j = i + 1; j < totalNrOfEdges; j++) {
                GraphEdge secondEdge = (GraphEdge) actualEdges[j];
                GraphNode secondEdgeSource = secondEdge.getSource();
                GraphNode secondEdgeTarget = secondEdge.getTarget();
                if (firstEdge.intersectEdge(secondEdge)) {
                    GraphEdge[] crossedPair = new GraphEdge[2];
                    crossedPair[0] = firstEdge;
                    crossedPair[1] = secondEdge;
                    addCrossedPairToMap(firstEdgeSource, crossedPair, nodes);
                    addCrossedPairToMap(firstEdgeTarget, crossedPair, nodes);
                    addCrossedPairToMap(secondEdgeSource, crossedPair, nodes);
                    addCrossedPairToMap(secondEdgeTarget, crossedPair, nodes);
                }
            }
        }
        return nodes;
    }


    /**
     * Counts every unordered edge pair once: 4 edges give 6 tests. This O(E²) recount runs for
     * every swap and move candidate.
     */
    private int totalNumberOfCrossing() {
        int totalNrOfEdges = originalAndFakeEdges.size();
        Object[] actualEdges = originalAndFakeEdges.values().toArray();
        int nrOfCrossing = 0;
        for (int i = 0; i < totalNrOfEdges; i++) {
            GraphEdge firstEdge = (GraphEdge) actualEdges[i];
            for (int j = i + 1; j < totalNrOfEdges; j++) {
                GraphEdge secondEdge = (GraphEdge) actualEdges[j];
                if (firstEdge.intersectEdge(secondEdge)) {
                    nrOfCrossing++;
                }
            }
        }
        return nrOfCrossing;
    }

    // every crossed pair is registered under each of its four endpoint nodes
    private static int sumNumberOfCrossing(Map<GraphNode, Collection<GraphEdge[]>> crossedPairs) {
        int numberOfIntersections = 0;
        for (Map.Entry<GraphNode, Collection<GraphEdge[]>> pairs : crossedPairs.entrySet()) {
            numberOfIntersections += pairs.getValue().size();
        }
        return numberOfIntersections /= 4;
    }

    /**
     * Both coordinates are copied before either setLocation call, so the second node gets the
     * first node's old point even if getLocation returns the live object. Calling this again with
     * the same two nodes undoes the swap.
     */
    private static void switchNodesPositions(GraphNode firstNode, GraphNode secondNode) {
        Point2D.Double firstLocation = firstNode.getLocation();
        Point2D.Double newFirstLocation = new Point2D.Double(firstLocation.getX(), firstLocation.getY());
        Point2D.Double secondLocation = secondNode.getLocation();
        Point2D.Double newSecondLocation = new Point2D.Double(secondLocation.getX(), secondLocation.getY());
        firstNode.setLocation(newSecondLocation);
        secondNode.setLocation(newFirstLocation);
    }

    /**
     * Trial swap that always leaves the layout as it was on entry; a full recount happens only if
     * this pair stops crossing. Example: with nrOfCrossing 4, if the pair separates and the total
     * is 2, it swaps back, records the nodes and returns 2; a total of 4 or more returns 4.
     */
    private int nrOfCrossingAfterSwitchNode(int nrOfCrossing, GraphNode firstNode, GraphNode secondNode, GraphEdge[] edgesPair) {
        switchNodesPositions(firstNode, secondNode);
        GraphEdge firsEdge = edgesPair[0];
        GraphEdge secondEdge = edgesPair[1];
        if (!firsEdge.intersectEdge(secondEdge)) {
            int cost = totalNumberOfCrossing();
            if (cost < nrOfCrossing) {
                switchNodesPositions(secondNode, firstNode);
                minNrOfCrossingAfterSwitch = cost;
                firstNodeToSwitch = firstNode;
                secondNodeToSwitch = secondNode;
                return cost;
            }
        }
        switchNodesPositions(secondNode, firstNode);
        return nrOfCrossing;
    }

    /**
     * Tries swapping each endpoint of the first edge with each endpoint of the second. Because the
     * running minimum is passed on, a later swap is recorded only when strictly better, so the
     * fields end holding the best of the four.
     */
    private int minNrOfCrossingAfterSwitchPositions(int tempLowestNrOfCrossing, GraphEdge[] edgesPair) {
        int nrOfCrossing = tempLowestNrOfCrossing;
        GraphEdge firstEdge = edgesPair[0];
        GraphEdge secondEdge = edgesPair[1];
        GraphNode firstSource = firstEdge.getSource();
        GraphNode firstTarget = firstEdge.getTarget();
        GraphNode secondSource = secondEdge.getSource();
        GraphNode secondTarget = secondEdge.getTarget();

        nrOfCrossing = Math.min(nrOfCrossing, nrOfCrossingAfterSwitchNode(nrOfCrossing, firstSource, secondSource, edgesPair));
        nrOfCrossing = Math.min(nrOfCrossing, nrOfCrossingAfterSwitchNode(nrOfCrossing, firstSource, secondTarget, edgesPair));
        nrOfCrossing = Math.min(nrOfCrossing, nrOfCrossingAfterSwitchNode(nrOfCrossing, firstTarget, secondSource, edgesPair));
        nrOfCrossing = Math.min(nrOfCrossing, nrOfCrossingAfterSwitchNode(nrOfCrossing, firstTarget, secondTarget, edgesPair));

        return nrOfCrossing;
    }

    /**
     * True when the moved copy overlaps, by intersectNode, any other copy.
     */
    private boolean isNodeIntersectOtherNodes(GraphNode approximatedTable) {
        Collection<GraphNode> allNodes = originalAndFakeNodes.values();
        for (GraphNode node : allNodes) {
            // The moved node itself is skipped.
            if (node != approximatedTable && approximatedTable.intersectNode(node)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Leaves the node at (x, y) whether or not it wins; minCrossingAfterMoveTable restores it
     * afterwards.
     */
    private void crossingAfterMoveNode(GraphNode approximatedTable, double x, double y) {
        approximatedTable.setLocation(x, y);
        int nrOfCrossing = totalNumberOfCrossing();
        if (nrOfCrossing < minNrOfCrossingAfterMoveNode && !isNodeIntersectOtherNodes(approximatedTable)) {
            minNrOfCrossingAfterMoveNode = nrOfCrossing;
            closer = approximatedTable;
            closerPosition = new Point2D.Double(x, y);
        }
    }


    /**
     * The eight candidate spots ring constTable with a 50-unit gap: three above, one on each side
     * and three below. Example: constTable at (100,100) of size 80×40 and approximatedTable of
     * size 60×30 give top-left (−10,20), right (230,100) and bottom (100,190). The shared field is
     * returned, so the value covers every trial since the last reset.
     */
    private int minCrossingAfterMoveTable(GraphNode constTable, GraphNode approximatedTable) {
        double BORDER = 50.0;
        Rectangle constBounds = constTable.getBounds();
        Rectangle approxBounds = approximatedTable.getBounds();
        Point2D.Double approxPosition = new Point2D.Double(approximatedTable.getX(), approximatedTable.getY());

        crossingAfterMoveNode(approximatedTable, constBounds.x - approxBounds.width - BORDER, constBounds.y - approxBounds.height - BORDER);
        crossingAfterMoveNode(approximatedTable, constBounds.x, constBounds.y - approxBounds.height - BORDER);
        crossingAfterMoveNode(approximatedTable, constBounds.getMaxX() + BORDER, constBounds.y - approxBounds.height - BORDER);
        crossingAfterMoveNode(approximatedTable, constBounds.x - approxBounds.width - BORDER, constBounds.y);
        crossingAfterMoveNode(approximatedTable, constBounds.getMaxX() + BORDER, constBounds.y);
        crossingAfterMoveNode(approximatedTable, constBounds.x - approxBounds.width - BORDER, constBounds.getMaxY() + BORDER);
        crossingAfterMoveNode(approximatedTable, constBounds.x, constBounds.getMaxY() + BORDER);
        crossingAfterMoveNode(approximatedTable, constBounds.getMaxX() + BORDER, constBounds.getMaxY() + BORDER);
        // Restores the start position so the next trial sees an unchanged layout; the winner is
        // applied later from closerPosition.
        approximatedTable.setLocation(approxPosition.x, approxPosition.y);

        return minNrOfCrossingAfterMoveNode;
    }

    /**
     * Moves each endpoint of both edges beside the other endpoint of its own edge. Resetting the
     * field to the argument makes a candidate beat the caller's running best before it is
     * recorded.
     */
    private int nrOfCrossingAfterMoveTable(int nrOfCrossingWithoutReduction, GraphEdge[] crossedPair) {
        GraphNode firstSource = crossedPair[0].getSource();
        GraphNode firstTarget = crossedPair[0].getTarget();
        GraphNode secondSource = crossedPair[1].getSource();
        GraphNode secondTarget = crossedPair[1].getTarget();
        minNrOfCrossingAfterMoveNode = nrOfCrossingWithoutReduction;
        int minNrOfCrossing = minCrossingAfterMoveTable(firstSource, firstTarget);
        minNrOfCrossing = Math.min(minNrOfCrossing, minCrossingAfterMoveTable(firstTarget, firstSource));
        minNrOfCrossing = Math.min(minNrOfCrossing, minCrossingAfterMoveTable(firstTarget, firstSource));
        minNrOfCrossing = Math.min(minNrOfCrossing, minCrossingAfterMoveTable(secondSource, secondTarget));
        minNrOfCrossing = Math.min(minNrOfCrossing, minCrossingAfterMoveTable(secondTarget, secondSource));
        return minNrOfCrossing;
    }


    /**
     * A running best carries across the pairs. If a swap brings the total to zero, it is applied
     * at once and the loop stops, so iterationOfHeuristic returns without making its own final
     * choice.
     */
    private int minNrOfCrossingAfterSwitch(int nrOfCrossingWithoutReduction, Collection<GraphEdge[]> crossedPairs) {
        int tempLowestNrOfCrossing = nrOfCrossingWithoutReduction;
        for (GraphEdge[] edgesPair : crossedPairs) {
            int nrOfCrossing = minNrOfCrossingAfterSwitchPositions(tempLowestNrOfCrossing, edgesPair);
            if (nrOfCrossing < tempLowestNrOfCrossing) {
                tempLowestNrOfCrossing = nrOfCrossing;
            }
            if (tempLowestNrOfCrossing == 0) {
                // Recorded before the swap so that the positions read are the ones each node will
                // take after it.
                addNodesWhosePositionChangedToResult(firstNodeToSwitch, secondNodeToSwitch);
                switchNodesPositions(firstNodeToSwitch, secondNodeToSwitch);
                break;
            }
        }
        return tempLowestNrOfCrossing;
    }


    /**
     * Unlike the swap search, this scans all pairs before acting, and it applies closer's winning
     * spot only when the total reaches zero.
     */
    private int minNrOfCrossingAfterMove(int nrOfCrossingWithoutReduction, Collection<GraphEdge[]> crossedPairs) {
        int minCostAfterMoveNode = nrOfCrossingWithoutReduction;
        for (GraphEdge[] edgesPair : crossedPairs) {
            int nrOfCrossing = nrOfCrossingAfterMoveTable(minCostAfterMoveNode, edgesPair);
            if (nrOfCrossing < minCostAfterMoveNode) {
                minCostAfterMoveNode = nrOfCrossing;
            }
        }
        if (minCostAfterMoveNode == 0) {
            closer.setLocation(closerPosition);
            addNodesWhosePositionChangedToResult(closer);
        }
        return minCostAfterMoveNode;
    }


    /**
     * Called before the swap, so each original gets the other copy's current coordinates, which
     * are where it will stand once swapped.
     */
    private void addNodesWhosePositionChangedToResult(GraphNode firstNodeToSwitch, GraphNode secondNodeToSwitch) {
        GraphNode originalFirstNode = findOriginalNodeForFakeNode(firstNodeToSwitch);
        GraphNode originalSecondNode = findOriginalNodeForFakeNode(secondNodeToSwitch);
        Map<GraphNode, Point2D.Double> newPositionForNode = new HashMap<GraphNode, Point2D.Double>();
        newPositionForNode.put(originalFirstNode, new Point2D.Double(secondNodeToSwitch.getX(), secondNodeToSwitch.getY()));
        newPositionForNode.put(originalSecondNode, new Point2D.Double(firstNodeToSwitch.getX(), firstNodeToSwitch.getY()));
        newNodesPosition.add(newPositionForNode);
    }

    /**
     * Called after setLocation, so the copy's current coordinates are its new position.
     */
    private void addNodesWhosePositionChangedToResult(GraphNode nodeToMoveInOtherPlace) {
        GraphNode originalNodeForCopy = findOriginalNodeForFakeNode(nodeToMoveInOtherPlace);
        Map<GraphNode, Point2D.Double> newPositionForNode = new HashMap<GraphNode, Point2D.Double>();
        newPositionForNode.put(originalNodeForCopy, new Point2D.Double(nodeToMoveInOtherPlace.getX(), nodeToMoveInOtherPlace.getY()));
        newNodesPosition.add(newPositionForNode);
    }

    /**
     * Clears the picks from the previous step so they cannot be applied in a step with no
     * improvement. closerPosition and the count fields are always written before they are read.
     */
    private void resetNodes() {
        firstNodeToSwitch = null;
        secondNodeToSwitch = null;
        closer = null;
    }


    /**
     * minCostAfterSwitch and minCostAfterMoveNode carry over between nodes, so each node's
     * candidates must beat the best found so far. Moves are tried only while swaps have not
     * reached zero.
     */
    private void iterationOfHeuristic() {
        resetNodes();
        connectedWithNodeCrossingEdges = getNodeAndItCrossedEdgesPairs();
        int nrOfCrossingWithoutReduction = totalNumberOfCrossing();
        int minCostAfterSwitch = nrOfCrossingWithoutReduction;
        int minCostAfterMoveNode = nrOfCrossingWithoutReduction;
        for (Map.Entry<GraphNode, Collection<GraphEdge[]>> graphNodeCollectionEntry : connectedWithNodeCrossingEdges.entrySet()) {
            Collection<GraphEdge[]> crossedPairs = graphNodeCollectionEntry.getValue();
            minCostAfterSwitch = minNrOfCrossingAfterSwitch(minCostAfterSwitch, crossedPairs);
            if (minCostAfterSwitch != 0) {
                minCostAfterMoveNode = minNrOfCrossingAfterMove(minCostAfterMoveNode, crossedPairs);
            }
            int minNrOfCrossing = Math.min(nrOfCrossingWithoutReduction, Math.min(minCostAfterSwitch, minCostAfterMoveNode));
            // Zero crossings means the helper that reached it has already applied and recorded its
            // change.
            if (minNrOfCrossing == 0) {
                return;
            }
        }

        // A tie goes to the swap. Example: with a baseline of 5, swap 3 and move 3 apply the swap,
        // while move 2 applies the move. If both stay at 5 nothing changes and reduce stops.
        if (minCostAfterSwitch <= minCostAfterMoveNode && minCostAfterSwitch < nrOfCrossingWithoutReduction) {
            addNodesWhosePositionChangedToResult(firstNodeToSwitch, secondNodeToSwitch);
            switchNodesPositions(firstNodeToSwitch, secondNodeToSwitch);
        } else if (minCostAfterMoveNode < minCostAfterSwitch && minCostAfterMoveNode < nrOfCrossingWithoutReduction) {
            closer.setLocation(closerPosition);
            addNodesWhosePositionChangedToResult(closer);
        }
    }

    /**
     * Stops the first time a step fails to lower the total. The loop ends because the total is a
     * non-negative integer that falls strictly on every round that continues.
     */
    public Collection<Map<GraphNode, Point2D.Double>> reduce() {
        int nrOfCrossing = totalNumberOfCrossing();
        boolean isActive = true;
        while (isActive) {
            iterationOfHeuristic();
            int nrOfCrossingAfterReduction = totalNumberOfCrossing();
            if (nrOfCrossingAfterReduction >= nrOfCrossing) {
                isActive = false;
            } else {
                nrOfCrossing = nrOfCrossingAfterReduction;
            }
            connectedWithNodeCrossingEdges = null;
        }
        return newNodesPosition;
    }

}
