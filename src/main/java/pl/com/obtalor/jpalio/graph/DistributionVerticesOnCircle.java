package pl.com.obtalor.jpalio.graph;

import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import pl.com.obtalor.jpalio.graph.impl.GraphNode;

/**
 * The distributing the vertices at the circumferences equally.
 */

public class DistributionVerticesOnCircle {

	private DistributionVerticesOnCircle() {
	}

	/**
	 * Finds the max width or height
	 * 
	 * @param originalNodes
	 *            nodes to examine
	 * @return the largest width or height among the nodes
	 */
	private static double getMaxNodeSide(Collection<GraphNode> originalNodes) {
		// Starting at 0 means an empty collection, or only non-positive sizes, yields 0.
		double maxNodeSide = 0;
		for (GraphNode node : originalNodes) {
			if (node.getWidth() > maxNodeSide) {
				maxNodeSide = node.getWidth();
			}
			if (node.getHeight() > maxNodeSide)
				maxNodeSide = node.getHeight();
		}
		return maxNodeSide;
	}

	/**
	 * Calculate the radius of circumference (the side of a clique is constant)
	 * 
	 * @param alpha
	 *            the constant angle between the radii
	 * @param cliqueSize
	 *            the side of a clique
	 * @return the radius of the circle
	 */
	private static double calculateRadius(double alpha, double cliqueSize) {
		// Arc length equals radius times angle, so a chord of about cliqueSize spans alpha. A zero
		// cliqueSize puts every node at the centre.
		return cliqueSize / alpha;
	}

	/**
	 * Distributes the nodes of clique on the circle ones to another with the
	 * angle of alpha = 2*pi/number_of_nodes_clique
	 * 
	 * @param originalNodes
	 *            the collection to nodes to distribute on the circumference
	 * @return the map between the nodes and their location
	 */
	public static Map<GraphNode, Point2D.Double> arrangeNodes(
			Collection<GraphNode> originalNodes) {
		Map<GraphNode, Point2D.Double> nodesAndTheirPositionOnCircle = new HashMap<GraphNode, Point2D.Double>();
		// calculation of alpha
		double alpha = 2 * Math.PI / originalNodes.size();
		// calculation cliqueSize
		double cliqueSize = getMaxNodeSide(originalNodes);
		// calculation of radius
		double radius = calculateRadius(alpha, cliqueSize);
		// calculation Point2D of the circle middle
		Point2D.Double circleMiddle = new Point2D.Double(radius + 2 * cliqueSize, radius + 2 * cliqueSize);
		int i = 0;
		for (GraphNode node : originalNodes) {
			// Angle 0 lands straight above the centre and later nodes step clockwise. The (int)
			// cast truncates only the offset toward zero, while the centre keeps its fraction.
			double x = circleMiddle.x + (int) ((radius + cliqueSize) * Math.sin(i * alpha));
			double y = circleMiddle.y - (int) ((radius + cliqueSize) * Math.cos(i * alpha));
			Point2D.Double location = new Point2D.Double(x, y);
			nodesAndTheirPositionOnCircle.put(node, location);
			i++;
		}

		return nodesAndTheirPositionOnCircle;
	}

}
