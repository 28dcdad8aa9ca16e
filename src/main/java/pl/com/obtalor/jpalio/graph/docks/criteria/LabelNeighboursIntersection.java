/*
 * Scores a label node by how much of its rectangle overlaps the end nodes of the given edges. The
 * node set is built once in the constructor; each getCost call resets the cost and subtracts, for
 * every overlapping node other than the label itself, the overlap area as a fraction of the label
 * area.
 */
package pl.com.obtalor.jpalio.graph.docks.criteria;

import java.awt.Rectangle;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import pl.com.obtalor.jpalio.graph.impl.GraphEdge;
import pl.com.obtalor.jpalio.graph.impl.GraphNode;

public class LabelNeighboursIntersection
{
	private double cost = 0.0;
	private Set<GraphNode> neighboursNodes = null;

	public LabelNeighboursIntersection(Map<GraphEdge, GraphNode> virtualEdges)
	{
		neighboursNodes = getNodesFromNeighbourhood(virtualEdges);
	}

	
	public double getCost(GraphNode virtualNode)
	{
		cost = 0.0;
		updateCost(virtualNode);
		return cost;
	}


	private void updateCost(GraphNode virtualNode)
	{
		Rectangle labelRectangle = virtualNode.getBounds();
		double labelSize = labelRectangle.width * labelRectangle.height;

		for (GraphNode node : neighboursNodes)
		{
			Rectangle nodeBounds = node.getBounds();

			// Rectangle.intersects is false for an empty rectangle, so a zero-area label never
			// reaches the division. Example: a 10×20 label overlapped by 5×8 costs −0.2.
			if(labelRectangle.intersects(nodeBounds) && node != virtualNode)
			{
				Rectangle intersection = labelRectangle.intersection(nodeBounds);
				double intersectionSize = intersection.width * intersection.height;

				cost -= intersectionSize / labelSize;
			}
		}
	}


	private static Set<GraphNode> getNodesFromNeighbourhood(Map<GraphEdge, GraphNode> virtualEdges)
	{
		Set<GraphNode> neighboringNodes = new HashSet<GraphNode>();

		for (Map.Entry<GraphEdge, GraphNode> neighbour : virtualEdges.entrySet())
		{
			GraphNode edgeSource = neighbour.getKey().getSource();
			GraphNode edgeTarget = neighbour.getKey().getTarget();

			if (!neighboringNodes.contains(edgeSource))
				neighboringNodes.add(edgeSource);

			if (!neighboringNodes.contains(edgeTarget))
				neighboringNodes.add(edgeTarget);
		}

		return neighboringNodes;
	}
}
