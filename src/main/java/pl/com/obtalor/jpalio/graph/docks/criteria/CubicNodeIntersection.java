/*
 * Scores a candidate edge shape by how much it runs into its own end nodes; the result is 0 or
 * negative. One point is lost for each end node whose rectangle the cubic still touches after
 * refinement, and one for each side of either node rectangle crossed by the straight segment
 * between the edge's first and second points, so the score reaches at most −10. The side lines and
 * segment are reused scratch fields.
 */
package pl.com.obtalor.jpalio.graph.docks.criteria;

import java.awt.Rectangle;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import pl.com.obtalor.jpalio.graph.docks.CubicCurveExtreme;
import pl.com.obtalor.jpalio.graph.impl.GraphEdge;
import pl.com.obtalor.jpalio.graph.impl.GraphNode;

public class CubicNodeIntersection
{
	private Line2D.Double minHorizontalSide = null;
	private Line2D.Double maxHorizontalSide = null;
	private Line2D.Double minVerticalSide = null;
	private Line2D.Double maxVerticalSide = null;
	private Line2D.Double lineBetweenNodes = null;


	public CubicNodeIntersection()
	{
		minHorizontalSide = new Line2D.Double();
		maxHorizontalSide = new Line2D.Double();
		minVerticalSide = new Line2D.Double();
		maxVerticalSide = new Line2D.Double();
		lineBetweenNodes = new Line2D.Double();
	}


	public double getCost(GraphEdge fakeEdge)
	{
		return updateCost(fakeEdge);
	}


	private double updateCost(GraphEdge edge)
	{
		double cost = 0.0;
		CubicCurve2D.Double edgeRealShape = edge.getCubic();

		if(checkCubicNodeIntersection(edge.getSource().getBounds(), edgeRealShape))
		{
			cost -= 1.0;
		}
		if(checkCubicNodeIntersection(edge.getTarget().getBounds(), edgeRealShape))
		{
			cost -= 1.0;
		}

		cost += nrOfLineWithTableIntersection(edge);

		return cost;
	}


	private double nrOfLineWithTableIntersection(GraphEdge edge)
	{
		// The segment must be set before the side checks, which read it; setLines then overwrites
		// the sides for each node in turn.
		lineBetweenNodes.setLine(edge.getFirstPoint(), edge.getSecondPoint());
		double nrOfCrossingWithTable = 0.0;

		nrOfCrossingWithTable += nrOfIntersectionWithNodeSide(edge.getSource());
		nrOfCrossingWithTable += nrOfIntersectionWithNodeSide(edge.getTarget());

		return nrOfCrossingWithTable;
	}


	private double nrOfIntersectionWithNodeSide(GraphNode node)
	{
		double nrOfIntersectionWithSite = 0.0;
		setLines(node.getBounds());

		if(maxHorizontalSide.intersectsLine(lineBetweenNodes))
			nrOfIntersectionWithSite -= 1.0;
		if(maxVerticalSide.intersectsLine(lineBetweenNodes))
			nrOfIntersectionWithSite -= 1.0;
		if(minHorizontalSide.intersectsLine(lineBetweenNodes))
			nrOfIntersectionWithSite -= 1.0;
		if(minVerticalSide.intersectsLine(lineBetweenNodes))
			nrOfIntersectionWithSite -= 1.0;

		return nrOfIntersectionWithSite;
	}

	
	/**
	 * Here every side runs from the minimum to the maximum coordinate, since only crossing is
	 * tested, not position along the side.
	 */
	private void setLines(Rectangle2D nodeBounds)
	{
		double minX = nodeBounds.getMinX();
		double minY = nodeBounds.getMinY();
		double maxX = nodeBounds.getMaxX();
		double maxY = nodeBounds.getMaxY();

		minHorizontalSide.setLine(minX, minY,	maxX, minY);
		maxHorizontalSide.setLine(minX, maxY,	maxX, maxY);
		minVerticalSide.setLine(minX, minY,		minX, maxY);
		maxVerticalSide.setLine(maxX, minY,		maxX, maxY);
	}


	/**
	 * Repeatedly refines the rectangles of the curve that overlap the node: false as soon as a
	 * round finds none, true once the curve needs 20 or more rectangles. Each overlapping
	 * rectangle is swapped for finer ones built from the point stored with it.
	 */
	private static boolean checkCubicNodeIntersection(Rectangle nodeBounds, CubicCurve2D.Double cubic)
	{
		Map<Rectangle2D.Double, Point2D.Double> rec2 = new IdentityHashMap<Rectangle2D.Double, Point2D.Double>();
		rec2.putAll(CubicCurveExtreme.rectanglesApproximatesLine(cubic));

		boolean isStopCondition = true;
		int maxNrOfRectangles = 20;

		while (isStopCondition && rec2.size() < maxNrOfRectangles)
		{
			// Iterates a copy so rec2 can be changed inside the loop.
			Map<Rectangle2D.Double, Point2D.Double> rectangles2 = new HashMap<Rectangle2D.Double, Point2D.Double>(rec2);
			isStopCondition = false;

			for (Map.Entry<Rectangle2D.Double, Point2D.Double> doubleDoubleEntry1 : rectangles2.entrySet())
			{
				if (nodeBounds.intersects(doubleDoubleEntry1.getKey()))
				{
					isStopCondition = true;
					rec2.putAll(CubicCurveExtreme.moreAccuracyRectangles(cubic, doubleDoubleEntry1.getValue()));
					rec2.remove(doubleDoubleEntry1.getKey());
				}
			}
			if (!isStopCondition)
			{
				return false;
			}
		}
		return true;
	}
}
