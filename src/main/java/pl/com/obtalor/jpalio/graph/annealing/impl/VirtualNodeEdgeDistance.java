/*
 * Sums, over distinct edge targets, the distance from each target's centre to the line through the
 * centres of the first two nodes with edges into it, scaled by a weight. updateCost rebuilds the
 * sum from current positions and getCost reads it, so before the first update getCost returns the
 * large starting value times the weight.
 */
package pl.com.obtalor.jpalio.graph.annealing.impl;

import java.awt.geom.Line2D;
import java.util.Vector;

import pl.com.obtalor.jpalio.graph.annealing.GraphProviderEdge;
import pl.com.obtalor.jpalio.graph.annealing.GraphProviderNode;

public class VirtualNodeEdgeDistance {
	private Graph graphState = null;
	private double weight = 0.0;
	private double cost = 1.7976931348623158E304;
	private double bigDouble = 1.7976931348623158E304;
	private double WSP = 10;
	
	public VirtualNodeEdgeDistance(Graph graphstate, double weight) {
		this.graphState = graphstate;
		this.weight = weight;
	}

	public double getCost() {
		return cost * weight;
	}
	
	public void updateCost() {
		cost = 0.0;
		Vector<GraphProviderNode> vec= new Vector<GraphProviderNode>();
		for (GraphProviderEdge edge:graphState.getEdges()){
			if (!vec.contains(edge.getTarget())) vec.add(edge.getTarget());
		}
		for (int i=0;i<vec.size();i++) {
			cost+=virtalNodeLineDistance(vec.elementAt(i));
		}
	}
	
	/**
	 * Measures to the infinite line, not the segment, then divides by WSP, so 25 becomes 2.5; a
	 * target with fewer than two incoming edges makes elementAt throw.
	 */
	private double virtalNodeLineDistance(GraphProviderNode labelNode){
		Vector<GraphProviderNode> nodes = new Vector<GraphProviderNode>();
		for(GraphProviderEdge edge:graphState.getEdges()){
			if (edge.getTarget() == labelNode){
				nodes.add(edge.getSource());
			}
		}
		Line2D nodeNodeLine = new Line2D.Double(
				nodes.elementAt(0).getXPosition()+nodes.elementAt(0).getSize().width/2,
				nodes.elementAt(0).getYPosition()+nodes.elementAt(0).getSize().height/2,
				nodes.elementAt(1).getXPosition()+nodes.elementAt(1).getSize().width/2,
				nodes.elementAt(1).getYPosition()+nodes.elementAt(1).getSize().height/2);	
		double distance = nodeNodeLine.ptLineDist(
				labelNode.getXPosition()+labelNode.getSize().width/2,
				labelNode.getYPosition()+labelNode.getSize().height/2);
		if (distance!=0) return (distance/WSP); else return distance;
	}
}
