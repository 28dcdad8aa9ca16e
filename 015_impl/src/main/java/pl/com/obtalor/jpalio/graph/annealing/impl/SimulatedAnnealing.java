/*
 * Lays out graphProvider's nodes and edges by simulated annealing over one Graph state. Each step
 * stores the current total of six cost terms as the last cost, moves to a neighbor state, and
 * recomputes the terms. It then keeps or reverts the move by the exp(-delta/temperature) rule.
 * mainIteration repeats steps, updating the temperature after each, until the Graph reports its
 * stop condition. It then estimates edge docks and writes edges and nodes back to the provider.
 */
package pl.com.obtalor.jpalio.graph.annealing.impl;

import java.util.ArrayList;

import pl.com.obtalor.jpalio.graph.annealing.GraphProvider;
import pl.com.obtalor.jpalio.graph.annealing.GraphProviderEdge;

public class SimulatedAnnealing {

	private GraphProvider graphProvider;

	private Graph graphState = null;

	//Energy functions with their weights.
	private EdgeCrossing edgeCrossing = null;
	private NodeEdgeDistance nodeEdgeDistance = null;
	private NodeNodeDistance nodeNodeDistance = null;
	private VirtualNodeEdgeDistance virtualNodeEdgeDistance = null;
	private TableTableCrossing tableTableCrossing = null;
	private LineTableCrossingCost lineTableCrossingCost = null;
	private VirtualNodeInTheMiddleCost virtualNodeInTheMiddleCost = null;

	public SimulatedAnnealing(GraphProvider graphProvider) {
		super();
		this.graphProvider = graphProvider;
		graphState = new Graph(graphProvider);

		// Every cost object is built on the same graphState, so their update calls see the changes
		// made by selectNeighbor and accept.
		edgeCrossing = new EdgeCrossing(graphState, 1.0);
		nodeEdgeDistance = new NodeEdgeDistance(graphState, 1.0);
		nodeNodeDistance = new NodeNodeDistance(graphState, 1.0);
		virtualNodeEdgeDistance = new VirtualNodeEdgeDistance(graphState, 1.0);
		tableTableCrossing = new TableTableCrossing(graphState, 3.0);
		lineTableCrossingCost = new LineTableCrossingCost(graphState, 1.0);
		virtualNodeInTheMiddleCost = new VirtualNodeInTheMiddleCost(graphState, 1.0);
	}

	public void step() {
		// 1. measure cost of current state
		// zalozenie mamy obliczony koszt dla bierzacego stanu
		graphState.setLastCost(lineTableCrossingCost.getCost() + tableTableCrossing.getCost()
				+ virtualNodeInTheMiddleCost.getCost() + virtualNodeEdgeDistance.getCost()
				+ edgeCrossing.getCost() + nodeNodeDistance.getCost());

		// 2. pick a neighbor state
		graphState.selectNeighbor();

		// 3. measure cost of new state
		nodeNodeDistance.updateCost();
		// The delta below reads getCost, so every summed term must be refreshed for the neighbor
		// state first.
		edgeCrossing.updateCosts();
		tableTableCrossing.updateCost();
		lineTableCrossingCost.updateCost();
		virtualNodeInTheMiddleCost.updateCost();
		virtualNodeEdgeDistance.updateCost();

		double deltaCost = lineTableCrossingCost.getCost() + tableTableCrossing.getCost()
				+ virtualNodeInTheMiddleCost.getCost() + virtualNodeEdgeDistance.getCost()
				+ edgeCrossing.getCost() + nodeNodeDistance.getCost()
				- graphState.getLastCost();

		// 4. accept if better, otherwise accept with probability exp(-deltaCost / temperature)
		double rand = Math.random();
		double exp = Math.exp(-deltaCost / graphState.getTemperature());

		// For example, with deltaCost 2 and temperature 4, exp is e^-0.5, about 0.61, so a worse
		// state is still kept about 61% of the time. A higher temperature accepts more worse
		// moves.
		if (deltaCost <= 0) {
			graphState.acceptNew();
		} else if (deltaCost > 0) {
			if (rand >= exp) {
				graphState.acceptPrev();
			} else {
				graphState.acceptNew();
			}
		}

		// 5. recompute costs for the accepted state
		nodeNodeDistance.updateCost();
		// After acceptPrev the terms still hold the rejected neighbor's costs, so they are
		// recomputed for the kept state.
		edgeCrossing.updateCosts();
		virtualNodeEdgeDistance.updateCost();
		tableTableCrossing.updateCost();
		lineTableCrossingCost.updateCost();
		virtualNodeInTheMiddleCost.updateCost();
	}

	/**
	 * Main loop of algorithm: executes steps until the stop condition is met,
	 * then passes the resulting layout to the graph provider.
	 */
	public void mainIteration() {
		while (graphState.isStopCondition() == false) { // 2. stop condition
			step();
			graphState.updateTemperature();
		}
		
		graphState.updateTemperature();
		// Docks for all edges are estimated before any edge is written to the provider.
		for(GraphProviderEdge edge: graphState.getEdges()) {
			graphState.estimateEdgeDockValue(edge);
		}
		
		for(GraphProviderEdge edge: graphState.getEdges()) {
			graphProvider.setSchemaConnectionProperties(edge);
		}
		
		graphProvider.setSchemaTableProperties((new ArrayList<>(graphState.getNodes())));
	}
}
