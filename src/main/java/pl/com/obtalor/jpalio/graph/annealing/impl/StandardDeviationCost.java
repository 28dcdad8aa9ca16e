/*
 * Measures how much node widths vary. The result is the square root of the summed squared
 * differences between each node's xSize and the mean xSize, times a weight. Heights and positions
 * are not read, so moves leave the value unchanged.
 */
package pl.com.obtalor.jpalio.graph.annealing.impl;

import java.util.Set;
import java.util.Vector;

public class StandardDeviationCost {

    private Graph  graphState = null;

    private double weight     = 0.0;

    private double cost       = 1.7976931348623158E304;

    public StandardDeviationCost(Graph graphstate, double weight) {
        super();
        this.graphState = graphstate;
        this.weight = weight;
    }

    public double getCost() {
        return this.cost * this.weight;
    }

    public void updateCost() {

        Set<String> ks = this.graphState.getNodes().keySet();
        Vector<GraphNode> vec = new Vector<GraphNode>();
        double average = 0.0;

        for (String key : ks) {
            vec.add(this.graphState.getNodes().get(key));
        }

        // calculating average:
        if (vec.isEmpty() == false) {

            average = this.estimateAverageNodeLength(vec);
        }

        // calculate standard deviation cost, using Euclides norm

        this.cost = this.standardDeviationCost(average, vec);

    }

    private double standardDeviationCost(double average, Vector<GraphNode> vec) {
        double cost = 0.0;

        for (int i = 0; i < vec.size(); ++i) {
            // Example: widths 10, 20 and 30 give mean 20 and sqrt(100 + 0 + 100) ≈ 14.14. No
            // division by the count is made.
            cost += Math.pow((average - vec.elementAt(i).getXSize()), 2);
        }

        cost = Math.sqrt(cost);

        return cost;

    }

    /**
     * Estimates avarage node length in graph
     * 
     */
    private double estimateAverageNodeLength(Vector<GraphNode> vec) {

        double average = 0.0;

        for (int i = 0; i < vec.size(); ++i) {
            average += vec.elementAt(i).getXSize();
        }

        average = average / vec.size();

        return average;
    }
}
