/*
 * Lays out the nodes of one Graph by simulated annealing. Each step moves one random node,
 * rescores the layout with several cost objects that all read the same Graph, and keeps or undoes
 * the move by the Metropolis rule. The cost objects cache their last computed cost, so step reads
 * the old total through getCost before the move and refreshes every cache afterwards. start runs a
 * batch of steps at a fixed temperature and then cools the Graph once.
 */
package pl.com.obtalor.jpalio.graph.annealing.impl;

public class SimulatedAnnealing {
    private Graph                graphState         = null;

    private EdgeCrossing         edgeCrossing       = null;

    private NodeEdgeDistance     nodeEdgeDistance   = null;

    private NodeNodeDistance     nodeNodeDistance   = null;

    private NodeBorderlineCost   nodeBorderlineCost = null;

    private StandardDeviationCost standardDeviationCost = null;

    public SimulatedAnnealing() {
        this.graphState = new Graph();
        // Default weights count edge crossings, node-edge distances and node-node distances once
        // each, and the border cost five times. The Graph-taking constructor below triples edge
        // crossings and counts the border cost once.
        this.edgeCrossing = new EdgeCrossing(this.graphState, 1.0);
        this.nodeEdgeDistance = new NodeEdgeDistance(this.graphState, 1.0);
        this.nodeNodeDistance = new NodeNodeDistance(this.graphState, 1.0);
        this.nodeBorderlineCost = new NodeBorderlineCost(this.graphState, 5.0);
        this.standardDeviationCost = new StandardDeviationCost(this.graphState, 1.0);
    }

    public SimulatedAnnealing(Graph gs) {
        this.graphState = gs;
        this.edgeCrossing = new EdgeCrossing(this.graphState, 3.0);
        this.nodeEdgeDistance = new NodeEdgeDistance(this.graphState, 1.0);
        this.nodeNodeDistance = new NodeNodeDistance(this.graphState, 1.0);
        this.nodeBorderlineCost = new NodeBorderlineCost(this.graphState, 1.0);
        this.standardDeviationCost = new StandardDeviationCost(this.graphState, 1.0);
    }

    public void step() {

        // Until the first updateCost calls, each getCost returns the large initial cost times its
        // weight. So on the first step lastCost is huge, and the move is kept unless the new
        // layout also scores that high.
        this.graphState.setLastCost(this.edgeCrossing.getCost() + this.nodeEdgeDistance.getCost() + this.nodeNodeDistance.getCost()
                + this.nodeBorderlineCost.getCost());
        // Moves one node in place and keeps a copy of its old position in the Graph, which
        // acceptPrev needs to undo the move.
        this.graphState.selectNeighbor();

        // obliczanie
        this.nodeNodeDistance.updateCost();
        // The costs are recomputed from the moved layout before dC is formed. Their order among
        // themselves does not matter, because each one reads only the Graph and writes only its
        // own field.
        this.edgeCrossing.updateCosts();
        this.nodeEdgeDistance.updateCost();
        this.nodeBorderlineCost.updateCost();
        this.standardDeviationCost.updateCost();

        double dC = this.edgeCrossing.getCost() + this.nodeEdgeDistance.getCost() + this.nodeNodeDistance.getCost()
                + this.nodeBorderlineCost.getCost() - this.graphState.getLastCost();
        double rand = Math.random();
        double exp = Math.exp(-dC / this.graphState.getTemperature());

        // A move that lowers or keeps the score is always kept. A worse move is kept with
        // probability exp(-dC/T), because rand is uniform in [0,1). Example: dC = 1 and T = 1 give
        // exp ≈ 0.37, so about 37% of such moves are kept.
        if (dC <= 0) {
            this.graphState.acceptNew();
        } else if (dC > 0) {
            if (rand >= exp) {
                this.graphState.acceptPrev();
            } else {
                this.graphState.acceptNew();
            }
        }

        // obliczanie
        this.nodeNodeDistance.updateCost();
        // Rescored again so that each cached cost matches the layout actually kept, since the next
        // step reads these caches as its lastCost.
        this.edgeCrossing.updateCosts();
        this.nodeEdgeDistance.updateCost();
        this.nodeBorderlineCost.updateCost();
        this.standardDeviationCost.updateCost();
    }

    public void start() {
        // Forty moves are made per temperature, then one cooling step lowers both the Graph's
        // temperature and its move cap.
        for (int i = 0; i < 40; ++i) {
            this.step();
        }
        this.graphState.updateTemperature();

    }

}
