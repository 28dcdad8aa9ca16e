/*
 * Scores how badly a candidate shape of an edge crosses the other edges that share one of its end
 * nodes. getCost runs a refining crossing test against each such neighbour's cubic and subtracts a
 * penalty per crossing, equal to how far apart the two edges' docks are at the shared node, then
 * divides by the total number of edges. The cost field is reset on each call.
 */
package pl.com.obtalor.jpalio.graph.docks.criteria;

import java.awt.geom.CubicCurve2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;

import pl.com.obtalor.jpalio.graph.docks.CubicCurveExtreme;
import pl.com.obtalor.jpalio.graph.impl.GraphEdge;
import pl.com.obtalor.jpalio.graph.impl.GraphNode;

public class CubicCubicIntersection
{
	private double cost = 0.0;
	/**
	 * Every edge of the graph; neighbours are searched here and its size divides the cost.
	 */
	Collection<GraphEdge> allEdges = null;


	public CubicCubicIntersection(Collection<GraphEdge> edges)
	{
		allEdges = edges;
	}
	
	
	/**
	 * Quick test on the integer bounding boxes before the finer rectangle refinement.
	 */
	private static boolean cubicCubicRectangleCrossing(CubicCurve2D.Double cubic1, CubicCurve2D.Double cubic2)
	{
		return cubic1.getBounds().intersects(cubic2.getBounds());
	}


	/**
	 * Collects edges other than currentEdge that touch its source or target, compared by identity;
	 * the HashSet keeps each edge once.
	 */
	private Collection<GraphEdge> getEdgesFromNeighbourhood(GraphEdge currentEdge)
	{
		GraphNode sourceNode = currentEdge.getSource();
		GraphNode targetNode = currentEdge.getTarget();
		Collection<GraphEdge> neighboursEdges = new HashSet<GraphEdge>();

		for (GraphEdge neighbourEdge : allEdges)
		{
			if (neighbourEdge == currentEdge)
				continue;

			GraphNode tmpSource = neighbourEdge.getSource();
			GraphNode tmpTarget = neighbourEdge.getTarget();

			if (tmpSource == sourceNode || tmpTarget == sourceNode || tmpSource == targetNode || tmpTarget == targetNode)
			{
				neighboursEdges.add(neighbourEdge);
			}
		}

		return neighboursEdges;
	}


	/**
	 * The shape is read from fakeEdge, the neighbours and docks from edge. An empty edge
	 * collection gives 0 instead of dividing by zero.
	 */
	public double getCost(GraphEdge edge, GraphEdge fakeEdge)
	{
		updateCost(edge, fakeEdge);
		return allEdges.isEmpty() ? 0 : cost / (double) allEdges.size();
	}

	/**
	 * Compares the docks at the node the two edges share, checking source-source, source-target,
	 * target-source and target-target in that order; with no shared node it is 0. Example: docks
	 * {0.3, 4.5} and {0.7, 6.2} with a common source give 0.4.
	 */
	private static double getDockDistance(GraphEdge edg1, GraphEdge edg2)
	{
		double[] firstEdgeDocks = edg1.getDocks();
		double[] secondEdgeDocks = edg2.getDocks();

		if (edg1.getSource() == edg2.getSource())
		{
			return Math.abs(firstEdgeDocks[0] - secondEdgeDocks[0]);
		}
		else if (edg1.getSource() == edg2.getTarget())
		{
			return Math.abs(firstEdgeDocks[0] - secondEdgeDocks[1]);
		}
		else if (edg1.getTarget() == edg2.getSource())
		{
			return Math.abs(firstEdgeDocks[1] - secondEdgeDocks[0]);
		}
		else if (edg1.getTarget() == edg2.getTarget())
		{
			return Math.abs(firstEdgeDocks[1] - secondEdgeDocks[1]);
		}

		return 0;
	}


	private void updateCost(GraphEdge edge, GraphEdge fakeEdge)
	{
		cost = 0;
		CubicCurve2D.Double currentEdgeCubic = fakeEdge.getCubic();
		Collection<GraphEdge> tmpEdges = getEdgesFromNeighbourhood(edge);

		for (GraphEdge neighbourEdge : tmpEdges)
		{
			CubicCurve2D.Double neighbourCubic = neighbourEdge.getCubic();

			if (edge != neighbourEdge && cubicCubicRectangleCrossing(currentEdgeCubic, neighbourCubic))
			{
				if (checkCubicCubicIntersection(currentEdgeCubic, neighbourCubic))
				{
					double distance = getDockDistance(edge, neighbourEdge);
					
					// Distances of 0.05 or less become a fixed 0.5, so crossing edges docked at
					// almost the same point still cost something; e.g. 0.4 costs 0.4, 0.02 costs
					// 0.5.
					cost -= distance > 0.05 ? distance : 0.5;
				}
			}
		}
	}


	/**
	 * Both curves start as coarse rectangle maps; each round replaces every pair of overlapping
	 * rectangles by finer ones built from the point stored with each. A round with no overlap
	 * means no crossing (false); reaching 20 rectangles on either curve ends the loop and counts
	 * as a crossing (true). Identity maps keep distinct rectangles with equal coordinates apart.
	 */
	private static boolean checkCubicCubicIntersection(CubicCurve2D.Double cubic1, CubicCurve2D.Double cubic2)
	{
		Map<Rectangle2D.Double, Point2D.Double> recLabeledFirstEdge = new IdentityHashMap<Rectangle2D.Double, Point2D.Double>();
		recLabeledFirstEdge.putAll(CubicCurveExtreme.rectanglesApproximatesLine(cubic1));

		Map<Rectangle2D.Double, Point2D.Double> recLabeledSecondEdge = new IdentityHashMap<Rectangle2D.Double, Point2D.Double>();
		recLabeledSecondEdge.putAll(CubicCurveExtreme.rectanglesApproximatesLine(cubic2));

		boolean isStopCondition = true;
		int maxNrOfRectangles = 20;
		while (isStopCondition && recLabeledFirstEdge.size() < maxNrOfRectangles &&
			   recLabeledSecondEdge.size() < maxNrOfRectangles)
		{
			// Copies are iterated so the live maps can change inside the loops.
			Map<Rectangle2D.Double, Point2D.Double> rectangles1 = new HashMap<Rectangle2D.Double, Point2D.Double>(recLabeledFirstEdge);
			Map<Rectangle2D.Double, Point2D.Double> rectangles2 = new HashMap<Rectangle2D.Double, Point2D.Double>(recLabeledSecondEdge);
			isStopCondition = false;

			for (Map.Entry<Rectangle2D.Double, Point2D.Double> doubleDoubleEntry : rectangles1.entrySet())
			{
				for (Map.Entry<Rectangle2D.Double, Point2D.Double> doubleDoubleEntry1 : rectangles2.entrySet())
				{
					if (doubleDoubleEntry.getKey().intersects(doubleDoubleEntry1.getKey()))
					{
						isStopCondition = true;
						recLabeledFirstEdge.putAll(CubicCurveExtreme.moreAccuracyRectangles(cubic1, doubleDoubleEntry.getValue()));
						recLabeledSecondEdge.putAll(CubicCurveExtreme.moreAccuracyRectangles(cubic2, doubleDoubleEntry1.getValue()));

						if (recLabeledFirstEdge.keySet().contains(doubleDoubleEntry.getKey()))
							recLabeledFirstEdge.remove(doubleDoubleEntry.getKey());

						if (recLabeledSecondEdge.keySet().contains(doubleDoubleEntry1.getKey()))
							recLabeledSecondEdge.remove(doubleDoubleEntry1.getKey());
					}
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
