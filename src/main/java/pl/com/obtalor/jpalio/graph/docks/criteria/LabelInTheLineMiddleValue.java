/*
 * Rewards a label node placed near the midpoint of its edge's cubic, scoring 1/(d+1): 1 when the
 * distance d is 0, 0.5 at 1, near 0 far away.
 */
package pl.com.obtalor.jpalio.graph.docks.criteria;

import java.awt.geom.CubicCurve2D;
import java.awt.geom.Point2D;

import pl.com.obtalor.jpalio.graph.impl.GraphEdge;
import pl.com.obtalor.jpalio.graph.impl.GraphNode;

public class LabelInTheLineMiddleValue {


	private LabelInTheLineMiddleValue(){}


	private static double getBeiserLineMiddleCost(CubicCurve2D currentCubic, GraphNode realVirtualNode) {

		Point2D.Double realLabelMiddle = realVirtualNode.getCenter();
		Point2D p1 = currentCubic.getP1();
		Point2D p2 = currentCubic.getP2();
		Point2D c1 = currentCubic.getCtrlP1();
		Point2D c2 = currentCubic.getCtrlP2();
		// (P1 + 3·C1 + 3·C2 + P2)/8 is the curve point at t = 0.5, shifted by half the node's
		// width and height before it is compared with the node's centre.
		Point2D.Double currentLabelMiddle = new Point2D.Double( (3*c1.getX()+p1.getX()+
			p2.getX()+3*c2.getX()) / 8 + realVirtualNode.getWidth() / 2.0,
			(3*c1.getY()+p1.getY()+ p2.getY()+3*c2.getY()) / 8   + realVirtualNode.getHeight() / 2.0  );


		return currentLabelMiddle.distance(realLabelMiddle);
	}


	public static double getCost(GraphEdge edge, GraphNode node) {
			double distance = getBeiserLineMiddleCost(edge.getCubic(), node);

		return 1.0 / (distance + 1.0);
	}
}
