/*
 * Scores how much table rectangles in a graph state overlap, as one weighted cost term. updateCost
 * must run before getCost means anything; until then cost holds a very large starting value, so an
 * unscored state looks very costly. updateCost sums tableTableCost over every ordered pair of
 * distinct nodes, and tableTableCost tests each side of one rectangle against each side of the
 * other.
 */
package pl.com.obtalor.jpalio.graph.annealing.impl;

import java.awt.geom.Line2D;
import java.util.Vector;

import pl.com.obtalor.jpalio.graph.annealing.GraphProviderNode;

/**
 * table - table factor. Used for optimizing annealing algorithm.
 */
public class TableTableCrossing {

	/** state of graph.*/
	private Graph graphState = null;
	/** cost behavior.*/
	private double weight = 0.0;
	/** cost .*/
	private double cost = 1.7976931348623158E304;

	/**
	 * constructor.
	 * @param graphstate graph to be check
	 * @param weight cost weight
	 */
	public TableTableCrossing(final Graph graphstate, final double weight) {
		super();
		this.graphState = graphstate;
		this.weight = weight;
	}

	/**
	 * return cost.
	 * @return cost
	 */
	public double getCost() {
		// Before the first updateCost this returns the large starting cost times weight.
		return cost * weight;
	}

	/**
	 * update cost.
	 */
	public void updateCost() {
		// Reset first, so repeated calls recompute rather than accumulate.
		cost = 0.0;
		Vector<GraphProviderNode> allNodes = new Vector<GraphProviderNode>();
		// The node map's values are copied into a Vector so that pairs can be picked by index.
		allNodes.addAll(graphState.getNodes().values());
		for (int i = 0; i < allNodes.size(); i++) {
			// Both (i,j) and (j,i) are visited, and the side tests are symmetric, so each
			// unordered pair counts twice: n nodes give n*(n-1) calls.
			for (int j = 0; j < allNodes.size(); j++) {
				if (i != j) {
					cost +=  tableTableCost(allNodes.elementAt(i),
							allNodes.elementAt(j));
				}
			}
		}
	}

	/**
	 * compute cost caused by crossing borders of two tables.
	 * @param node1 first table
	 * @param node2 second table
	 * @return cost of the pair
	 */
	private double tableTableCost(final GraphProviderNode node1, final GraphProviderNode node2) {
		// Each of the 16 side-pair hits adds 0.125, so a pair scores from 0 to 2. Example: A at
		// (0,0) and B at (5,5), both 10x10, cross only at A's right side with B's top and A's
		// bottom with B's left, giving 0.25. A rectangle wholly inside another scores 0, since no
		// sides meet.
		double tmpCost = 0;
		// x1 and x2 are the left and right vertical sides, and y1 and y2 are the top and bottom
		// horizontal sides; Node2 uses the same scheme.
		Line2D Node1x1 = new Line2D.Double(node1.getXPosition(), node1.getYPosition(),
				node1.getXPosition(), node1.getYPosition() + node1.getSize().getHeight());
		Line2D Node1x2 = new Line2D.Double(node1.getXPosition() + node1.getSize().width, node1.getYPosition(),
				node1.getXPosition() + node1.getSize().width, node1.getYPosition() + node1.getSize().getHeight());
		Line2D Node1y1 = new Line2D.Double(node1.getXPosition(), node1.getYPosition(),
				node1.getXPosition() + node1.getSize().width, node1.getYPosition());
		Line2D Node1y2 = new Line2D.Double(node1.getXPosition() , node1.getYPosition() + node1.getSize().height,
				node1.getXPosition() + node1.getSize().width, node1.getYPosition() + node1.getSize().height);
		Line2D Node2x1 = new Line2D.Double(node2.getXPosition(), node2.getYPosition(),
				node2.getXPosition(), node2.getYPosition() + node2.getSize().getHeight());
		Line2D Node2x2 = new Line2D.Double(node2.getXPosition() + node2.getSize().width, node2.getYPosition(),
				node2.getXPosition() + node2.getSize().width, node2.getYPosition() + node2.getSize().getHeight());
		Line2D Node2y1 = new Line2D.Double(node2.getXPosition(), node2.getYPosition(),
				node2.getXPosition() + node2.getSize().width, node2.getYPosition());
		Line2D Node2y2 = new Line2D.Double(node2.getXPosition(), node2.getYPosition() + node2.getSize().height,
				  node2.getXPosition() + node2.getSize().width, node2.getYPosition() + node2.getSize().height);

		if (Node1x1.intersectsLine(Node2x1))
			tmpCost += 0.125;
		if (Node1x1.intersectsLine(Node2x2))
			tmpCost += 0.125;
		if (Node1x1.intersectsLine(Node2y1))
			tmpCost += 0.125;
		if (Node1x1.intersectsLine(Node2y2))
			tmpCost += 0.125;

		if (Node1x2.intersectsLine(Node2x1))
			tmpCost += 0.125;
		if (Node1x2.intersectsLine(Node2x2))
			tmpCost += 0.125;
		if (Node1x2.intersectsLine(Node2y1))
			tmpCost += 0.125;
		if (Node1x2.intersectsLine(Node2y2))
			tmpCost += 0.125;

		if (Node1y1.intersectsLine(Node2x1))
			tmpCost += 0.125;
		if (Node1y1.intersectsLine(Node2x2))
			tmpCost += 0.125;
		if (Node1y1.intersectsLine(Node2y1))
			tmpCost += 0.125;
		if (Node1y1.intersectsLine(Node2y2))
			tmpCost += 0.125;

		if (Node1y2.intersectsLine(Node2x1))
			tmpCost += 0.125;
		if (Node1y2.intersectsLine(Node2x2))
			tmpCost += 0.125;
		if (Node1y2.intersectsLine(Node2y1))
			tmpCost += 0.125;
		if (Node1y2.intersectsLine(Node2y2))
			tmpCost += 0.125;

		return tmpCost;
	}
}
