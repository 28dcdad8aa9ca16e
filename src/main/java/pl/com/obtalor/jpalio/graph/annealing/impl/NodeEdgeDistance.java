/*
 * Penalises nodes that lie close to edges they are not part of. For every node and every edge it
 * adds the inverse squared distance from the node's position to the edge's line, then scales the
 * sum by a weight. It visits all node-edge pairs, so the work grows with their product.
 */
package pl.com.obtalor.jpalio.graph.annealing.impl;

import java.awt.geom.Line2D;

public class NodeEdgeDistance {

    private Graph  graphState = null;

    private double weight     = 0.0;

    private double cost       = 1.7976931348623158E304;

    public NodeEdgeDistance(Graph graphstate, double weight) {
        this.graphState = graphstate;
        this.weight = weight;
    }

    public double getCost() {
        return this.cost * this.weight;
    }

    public void updateCost() {
        this.cost = 0;
        for (String s : this.graphState.getNodes().keySet()) {
            for (String s1 : this.graphState.getEdges().keySet()) {
                this.cost += this.PointLineDistance(this.graphState.getNodes().get(s), this.graphState.getEdges().get(s1));
            }
        }
    }

    private double PointLineDistance(GraphNode n, GraphEdge e) {
        Line2D line = new Line2D.Double();
        GraphNode endPoint_1, endPoint_2;
        endPoint_1 = this.graphState.getNodes().get(e.getStartNodeName());
        endPoint_2 = this.graphState.getNodes().get(e.getEndNodeName());

        // a node is not measured against its own edge
        if (endPoint_1.getName().equals(n.getName()) || endPoint_2.getName().equals(n.getName())) {
            return 0.0;
        }

        line.setLine(endPoint_1.getXPosition(), endPoint_1.getYPosition(), endPoint_2.getXPosition(), endPoint_2.getYPosition());
        // ptLineDist measures to the infinite line through both endpoints, not to the segment. So
        // a node far past an edge's end but in line with it still scores as close. Example:
        // distance 2 adds 1/4 = 0.25.
        double distance = line.ptLineDist(n.getXPosition(), n.getYPosition());
        distance *= distance;

        double bigDouble = 1.7976931348623158E304;
        // A node exactly on the line, or a NaN result, scores the large constant instead of an
        // infinite or undefined value.
        if (distance == 0.0) {
            return bigDouble;
        }

        double inverseDistance = 1.0 / distance;

        if (Double.isNaN(inverseDistance)) {
            return bigDouble;
        }

        return inverseDistance;
    }
}
