/*
 * Counts how many pairs of edges in the shared Graph cross in the current layout and reports that
 * count times a weight. updateCosts must run before getCost gives a real value, because the cost
 * field starts at a large constant.
 */
package pl.com.obtalor.jpalio.graph.annealing.impl;

import java.awt.geom.Line2D;
import java.util.Set;
import java.util.Vector;

public class EdgeCrossing {
    private double cost           = 1.7976931348623158E304;

    private double weight         = 0.0;

    private Graph  graphState     = null;

    public EdgeCrossing(Graph graphstate, double weight) {
        this.graphState = graphstate;
        this.weight     = weight;
    }

    public double getCost() {
        return cost * this.weight;
    }

    public void updateCosts() {
        this.cost = 0;
        Set<String> ks = this.graphState.getEdges().keySet();
        // Edges are copied into a vector so that each unordered pair is visited once by index. n
        // edges give n(n-1)/2 tests, e.g. 4 edges give 6.
        Vector<GraphEdge> vec = new Vector<GraphEdge>();

        for (String key : ks) {
            vec.add(this.graphState.getEdges().get(key));
        }

        for (int i = 0; i < vec.size(); ++i) {
            for (int j = i + 1; j < vec.size(); ++j) {
                this.cost += this.edgeXedge(vec.elementAt(i), vec.elementAt(j));
            }
        }
    }

    private int edgeXedge(GraphEdge edg1, GraphEdge edg2) {
        // Every endpoint name must be a key of the node map. Otherwise the lookup yields null and
        // getName throws NullPointerException.
        GraphNode nod1 = this.graphState.getNodes().get(edg1.getStartNodeName());
        GraphNode nod2 = this.graphState.getNodes().get(edg1.getEndNodeName());
        GraphNode nod3 = this.graphState.getNodes().get(edg2.getStartNodeName());
        GraphNode nod4 = this.graphState.getNodes().get(edg2.getEndNodeName());

        Line2D line1 = new Line2D.Double();
        Line2D line2 = new Line2D.Double();

        // edges sharing a node are not counted as crossing
        if (nod1.getName().equals(nod3.getName()) || nod2.getName().equals(nod3.getName()) || nod1.getName().equals(nod4.getName())
                || nod2.getName().equals(nod4.getName())) {
            return 0;
        }

        line1.setLine(nod1.getXPosition(), nod1.getYPosition(), nod2.getXPosition(), nod2.getYPosition());
        line2.setLine(nod3.getXPosition(), nod3.getYPosition(), nod4.getXPosition(), nod4.getYPosition());

        // intersectsLine tests the finite segments, and it also counts touching or overlapping
        // segments as crossing.
        if (line1.intersectsLine(line2)) {
            return 1;
        } else {
            return 0;
        }

    }
}
