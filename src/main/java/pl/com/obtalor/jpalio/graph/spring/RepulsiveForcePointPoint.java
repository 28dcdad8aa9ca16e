/*
 * Computes a repulsive force between two graph nodes from their nearest distance, scaled by 1/len
 * and zero past a cutoff; each call resets and returns one shared Force object, so callers must
 * read it before calling again.
 */
package pl.com.obtalor.jpalio.graph.spring;

import java.awt.geom.Point2D;

import pl.com.obtalor.jpalio.graph.Force;
import pl.com.obtalor.jpalio.graph.impl.GraphNode;

public class RepulsiveForcePointPoint {
	private static final Force force = new Force();
	
	private RepulsiveForcePointPoint() {};
		
	private static double signum(double x, double y) {
		return (x < y) ? -1.0 : 1.0;
	}
	
	public static Force getForce(GraphNode fromNode, GraphNode toNode) {
		force.setF(0.0, 0.0);
		Point2D.Double minNodesDistance = fromNode.getNearestDistance(toNode);
		double x = minNodesDistance.x;
		double y = minNodesDistance.y;
		double z = 10.0;
		
		// The z term adds 100, so touching nodes (x=y=0) give len 100 and magnitude 0.01, never
		// division by zero.
		double len = x*x + y*y + z*z;
		
		double maxDistance = 2500000.0;
		if ( len > maxDistance )
		{			
			//add zero force
			return force;
		}
		
		double magnitude = 1/len;
		// signum gives +1 on equal coordinates.
		double fx = signum(fromNode.getX(), toNode.getX())*(fromNode.getWidth() + toNode.getWidth());
		double fy = signum(fromNode.getY(), toNode.getY())*(fromNode.getHeight() + toNode.getHeight());
				
		force.add(magnitude, fx, fy);
		return force;		
	}

}
