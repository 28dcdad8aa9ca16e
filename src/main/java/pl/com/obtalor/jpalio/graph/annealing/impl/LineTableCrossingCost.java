/*
 * Scores a layout by, for each node that two or more edges point into, drawing a segment between
 * the centres of the first two source nodes and counting how many other original nodes' rectangles
 * that segment touches. Call updateCost before getCost to get a real value, since getCost only
 * scales the last computed count by the weight.
 */
package pl.com.obtalor.jpalio.graph.annealing.impl;

import java.awt.geom.Line2D;
import java.util.Iterator;
import java.util.Vector;

import pl.com.obtalor.jpalio.graph.annealing.GraphProviderEdge;
import pl.com.obtalor.jpalio.graph.annealing.GraphProviderNode;

// This class calculates a number of crossings
// between edges and tables. 
// Each crossing adds 0.1.
//
public class LineTableCrossingCost {
	
	private Graph graphState          = null;
	private double weight             = 0.0;
	/**
	 * Very large start value, so a layout that has not been scored ranks far worse than any scored
	 * one.
	 */
	private double cost               = 1.7976931348623158E304;
	
	public LineTableCrossingCost(Graph graphstate, double weight) {
		graphState = graphstate;
		this.weight  = weight;
	}
	
	public double getCost() {
		return cost * weight;
	}
	
	public void updateCost() {
		 
		cost = 0;
		 
		// Distinct edge targets, so each shared target is scored once.
		Vector<GraphProviderNode> vec = new Vector<GraphProviderNode>();
		
		 Iterator<GraphProviderEdge> iterator = graphState.getEdges().iterator();
		 while(iterator.hasNext()) {
			GraphProviderEdge edge = iterator.next();
			if(!vec.contains(edge.getTarget())) {
				vec.add(edge.getTarget());
			}
		}		 
		 
		 for(int i=0; i<vec.size(); i++) {
			 Vector<GraphProviderNode> nodes = new Vector<GraphProviderNode>();
			 
			 iterator = graphState.getEdges().iterator();
			 while(iterator.hasNext()) {
				 GraphProviderEdge edge = iterator.next();
				 // Matched by reference, collecting the source of every edge ending at this
				 // target, in edge order.
				 if(edge.getTarget()==vec.elementAt(i)) {
					 nodes.add(edge.getSource());
				 }
			 }
			 
			 // Targets with fewer than two edges into them are skipped; sources beyond
			 // the second are ignored.
			 if(nodes.size() < 2)
				 continue;
			 // Centre is position plus half the size; a node at x 10 with width 40 gives x 30.
			 Line2D line = new Line2D.Double(
					 nodes.elementAt(0).getXPosition() + nodes.elementAt(0).getSize().width/2,
					 nodes.elementAt(0).getYPosition() + nodes.elementAt(0).getSize().height/2,
					 nodes.elementAt(1).getXPosition() + nodes.elementAt(1).getSize().width/2,
					 nodes.elementAt(1).getYPosition() + nodes.elementAt(1).getSize().height/2);
			 
			 Iterator<GraphProviderNode> nodeIterator = graphState.getOriginalNodes().iterator();			 
			 while(nodeIterator.hasNext()) {
				 GraphProviderNode node = nodeIterator.next();
				 
				 // The segment starts inside both endpoint tables, so counting them would add a
				 // crossing every time.
				 if(node==nodes.elementAt(0)||node==nodes.elementAt(1))
					 continue;
				 
				 if(isLineCrossTable(line, node)) {
					 cost+=0.1;
				 }
				 
			 } 
		 }
	} 
	
	private boolean isLineCrossTable(Line2D line, GraphProviderNode node) {		
		// Line2D.intersects tests the segment against the node's bounding rectangle, so it also
		// matches a segment lying fully inside it.
		if (line.intersects(
			node.getXPosition(),
			node.getYPosition(),
			node.getSize().width,
			node.getSize().height) == true) {
			return true;
		}
		return false;
	}	
	
}
