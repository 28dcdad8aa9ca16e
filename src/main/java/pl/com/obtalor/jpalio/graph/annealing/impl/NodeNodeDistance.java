/*
 * Penalises crowding. Each node adds the inverse squared distances to the four walls of the
 * Graph's area, and each unordered node pair adds its inverse squared distance, both measured in
 * units of WSP. The sum is scaled by a weight and cached until the next updateCost.
 */
package pl.com.obtalor.jpalio.graph.annealing.impl;

import java.util.Set;
import java.util.Vector;

public class NodeNodeDistance {
    private Graph  graphState = null;

    private double weight     = 0.0;

    private double cost       = 1.7976931348623158E304;

    private double bigDouble  = 1.7976931348623158E304;

    /**
     * Scale divisor for distances. Dividing by 10 multiplies every inverse squared term by 100.
     */
    private double WSP        = 10;

    public NodeNodeDistance(Graph graphstate, double weight) {
        this.graphState = graphstate;
        this.weight = weight;
    }

    public double getCost() {
        return this.cost * this.weight;
    }

    public void updateCost() {
        this.cost = 0;
        Set<String> ks = this.graphState.getNodes().keySet();
        Vector<GraphNode> vec = new Vector<GraphNode>();

        for (String key : ks) {
            vec.add(this.graphState.getNodes().get(key));
        }

        for (int i = 0; i < vec.size(); ++i) {

            this.cost += this.nodeWallDistance(this.graphState, vec.elementAt(i));
            // Starts at i + 1 so that each pair is counted once. The map's size equals vec.size()
            // because vec was filled from the map.
            for (int j = i + 1; j < this.graphState.getNodes().size(); ++j) {
                this.cost += this.nodeNodeDistance(vec.elementAt(i), vec.elementAt(j));
            }
        }
    }

    private double nodeWallDistance(Graph gs, GraphNode n) {
        double cost = 0.0;

        // A node on or beyond any wall gets the large constant, which also avoids dividing by a
        // zero distance.
        if (n.getXPosition() <= 0 || n.getXPosition() >= gs.getWidth() || n.getYPosition() <= 0 || n.getYPosition() >= gs.getHeight()) {
            return this.bigDouble;
        }

        // sum of inverse squared scaled distances to each of the four walls
        double distanceX = (n.getXPosition() / WSP) * (n.getXPosition() / WSP);
        // Example: width 100 and x 50 give (50/10)² = 25 on both sides, which adds 0.04 twice in
        // the x direction.
        cost += 1.0 / distanceX;

        distanceX = ((gs.getWidth() - n.getXPosition()) / WSP) * ((gs.getWidth() - n.getXPosition()) / WSP);
        cost += 1.0 / distanceX;

        double distanceY = (n.getYPosition() / WSP) * (n.getYPosition() / WSP);
        cost += 1.0 / distanceY;

        distanceY = ((gs.getHeight() - n.getYPosition()) / WSP) * ((gs.getHeight() - n.getYPosition()) / WSP);
        cost += 1.0 / distanceY;

        return cost;
    }

    private double nodeNodeDistance(GraphNode nod1, GraphNode nod2) {

        double distanceX = (nod1.getXPosition() / WSP) - (nod2.getXPosition() / WSP);
        double distanceY = (nod1.getYPosition() / WSP) - (nod2.getYPosition() / WSP);

        double dis = distanceX * distanceX + distanceY * distanceY;
        // Nodes at the same position score the large constant. Otherwise nodes 10 apart with WSP
        // 10 add 1.0, and nodes 20 apart add 0.25.
        if (dis == 0.0) {
            return this.bigDouble;
        }

        return 1.0 / dis;
    }
}
