/*
 * Penalises docks away from the middle of their side: each dock's fractional part is compared with
 * 0.5, giving 0 at best and −1 at worst; e.g. 2.25 costs 0.25.
 */
package pl.com.obtalor.jpalio.graph.docks.criteria;

import pl.com.obtalor.jpalio.graph.impl.GraphEdge;

public class DockInTheMiddleValue
{
	private DockInTheMiddleValue()
	{
	}

	public static double getCost(GraphEdge edge)
	{
		double cost = 0.0;
		double[] edgeDocks = edge.getDocks();

		cost += Math.abs(edgeDocks[0] - (int)edgeDocks[0] - 0.5);
		cost += Math.abs(edgeDocks[1] - (int)edgeDocks[1] - 0.5);

		return -cost;
	}
}
