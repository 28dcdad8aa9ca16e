/*
 * Sums a size-only penalty over all nodes of the shared Graph and scales it by a weight. It reads
 * no positions, so moving nodes leaves it unchanged.
 */
package pl.com.obtalor.jpalio.graph.annealing.impl;

import java.util.Set;
import java.util.Vector;

public class NodeBorderlineCost {

    private Graph  graphState = null;

    private double cost       = 1.7976931348623158E304;

    private double weight     = 0.0;

    public NodeBorderlineCost(Graph graphstate, double weight) {
        this.graphState = graphstate;
        this.weight = weight;
    }

    public double getCost() {
        return this.cost * this.weight;
    }

    private double nodeBorderlineCost(GraphNode graphNode) {
        // 1. calc square of half the node size
        double xBorder = Math.pow((graphNode.getXSize() / 2), 2);
        // Per node the result is 8/w² + 8/h². Example: w 20 and h 10 give 2·(1/100 + 1/25) = 0.1.
        // A zero size divides by zero and gives Infinity.
        double yBorder = Math.pow((graphNode.getYSize() / 2), 2);

        // 2. return doubled sum of their inverses
        return (2 * ((1 / xBorder) + (1 / yBorder)));

    }

    public void updateCost() {
        this.cost = 0;
        Set<String> ks = this.graphState.getNodes().keySet();
        Vector<GraphNode> vec = new Vector<GraphNode>();

        for (String key : ks) {
            vec.add(this.graphState.getNodes().get(key));
        }

        for (int i = 0; i < vec.size(); ++i) {

            this.cost += this.nodeBorderlineCost(vec.elementAt(i));

        }

    }
}
