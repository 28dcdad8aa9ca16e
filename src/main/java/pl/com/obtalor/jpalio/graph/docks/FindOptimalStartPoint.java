/*
 * Turns an edge into two docks, one per end, each saying where the straight line between the node
 * centres leaves that node's rectangle. A dock is a side offset (0 top, 2 right, 4 bottom, 6 left)
 * plus the crossing's fraction along that side. All calls share the static scratch lines, point
 * and result array.
 */
package pl.com.obtalor.jpalio.graph.docks;

import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import pl.com.obtalor.jpalio.graph.impl.GraphEdge;
import pl.com.obtalor.jpalio.graph.impl.GraphNode;

public class FindOptimalStartPoint
{
	private static final Point2D.Double intersectionPoint = new Point2D.Double();
	private static final Line2D.Double minHorizontalSide = new Line2D.Double();
	private static final Line2D.Double maxHorizontalSide = new Line2D.Double();
	private static final Line2D.Double minVerticalSide = new Line2D.Double();
	private static final Line2D.Double maxVerticalSide = new Line2D.Double();
	private static double[] optimalDocks = null;

	private FindOptimalStartPoint()
	{
	}


	/**
	 * Finds the crossing with a top or bottom side by similar triangles, offset from the side's
	 * middle, which lies in line with the start centre. Example: bounds 0..100 by 0..50, centre
	 * (50,25), end (150,-75): y1 25, y2 100, x2 -100, x1 -25, crossing (75,0), dock 0.75.
	 */
	public static double dockForVerticleSideCrossing(Line2D.Double lineBetweenNodes, Line2D.Double crossedHorizontalLine)
	{
		double y1 = Math.abs(crossedHorizontalLine.y1 - lineBetweenNodes.y1);
		double y2 = Math.abs(lineBetweenNodes.y2 - lineBetweenNodes.y1);
		double x2 = (lineBetweenNodes.x1 - lineBetweenNodes.x2);
		double x1 = x2 * y1 / y2;

		double tableCenterWidth = 0.5 * (crossedHorizontalLine.x1 + crossedHorizontalLine.x2);
		intersectionPoint.setLocation(tableCenterWidth - x1, crossedHorizontalLine.y1);

		return getDockValue(intersectionPoint, crossedHorizontalLine);
	}

	
	/**
	 * Same construction with the axes swapped, for a left or right side.
	 */
	public static double dockForHorizontalSideCrossing(Line2D.Double lineBetweenNodes, Line2D.Double crossedVerticalLine)
	{
		double x1 = Math.abs(crossedVerticalLine.x1 - lineBetweenNodes.x1);
		double x2 = Math.abs(lineBetweenNodes.x1 - lineBetweenNodes.x2);
		double y2 = (lineBetweenNodes.y1 - lineBetweenNodes.y2);
		double y1 = x1 * y2 / x2;

		double tableCenterHeight = 0.5 * (crossedVerticalLine.y1 + crossedVerticalLine.y2);
		intersectionPoint.setLocation(crossedVerticalLine.x1, tableCenterHeight - y1);

		return getDockValue(intersectionPoint, crossedVerticalLine);
	}


	/**
	 * Fraction of the side from its first point to the crossing; a zero-length side gives 0.
	 */
	private static double getDockValue(Point2D.Double intersectionPoint, Line2D.Double nodeSide)
	{
		Point2D p1 = nodeSide.getP1();
		Point2D p2 = nodeSide.getP2();

		double distance1 = p1.distance(intersectionPoint);
		double sideLen = p1.distance(p2);
		return sideLen != 0 ? distance1 / sideLen : 0;
	}


	private static double getOptimalDock(GraphNode startNode, Point2D.Double pEnd)
	{
		Point2D.Double pStart = startNode.getCenter();
		Rectangle fromNode = startNode.getBounds();

		initializeNodeSides(fromNode);

		Line2D.Double lineBetweenNodes = new Line2D.Double(pStart, pEnd);
		double dock = 0;

		// Sides are tried top, bottom, left, right and the first one crossed wins; if none is
		// crossed, as with an end point inside the node, the dock stays 0.
		if (lineBetweenNodes.intersectsLine(minHorizontalSide))
		{
			dock = dockForVerticleSideCrossing(lineBetweenNodes, minHorizontalSide);
		}
		else if (lineBetweenNodes.intersectsLine(maxHorizontalSide))
		{
			dock = 4.0 + dockForVerticleSideCrossing(lineBetweenNodes, maxHorizontalSide);
		}
		else if (lineBetweenNodes.intersectsLine(minVerticalSide))
		{
			dock = 6.0 + dockForHorizontalSideCrossing(lineBetweenNodes, minVerticalSide);
		}
		else if (lineBetweenNodes.intersectsLine(maxVerticalSide))
		{
			dock = 2.0 + dockForHorizontalSideCrossing(lineBetweenNodes, maxVerticalSide);
		}

		return dock;
	}
	

	/**
	 * Sides run clockwise with y growing down (top left to right, right downward, bottom right to
	 * left, left upward), so the fraction grows around the rectangle.
	 */
	private static void initializeNodeSides(Rectangle node)
	{
		minHorizontalSide.setLine(node.getX(), node.getY(), node.getMaxX(), node.getY());
		maxHorizontalSide.setLine(node.getMaxX(), node.getMaxY(), node.getX(), node.getMaxY());
		minVerticalSide.setLine(node.getX(), node.getMaxY(), node.getX(), node.getY());
		maxVerticalSide.setLine(node.getMaxX(), node.getY(), node.getMaxX(), node.getMaxY());
	}


	public static double[] findOptimalDocks(GraphEdge edge)
	{
		double firstDock = getOptimalDock(edge.getSource(), edge.getTarget().getCenter());
		double secondDock = getOptimalDock(edge.getTarget(), edge.getSource().getCenter());

		// The same array is reused, so the next call overwrites it; index 0 is the source dock, 1
		// the target dock.
		if(optimalDocks == null)
			optimalDocks = new double[2];

		optimalDocks[0] = firstDock;
		optimalDocks[1] = secondDock;
		return optimalDocks;
	}
}
