/*
 * Scores how far each edge target sits from an even position between the first two nodes with
 * edges into it, summed over distinct targets and scaled by a weight. updateCost rebuilds the sum
 * from the graph's current positions and must run before getCost returns a current value.
 */
package pl.com.obtalor.jpalio.graph.annealing.impl;

import java.util.Vector;

import pl.com.obtalor.jpalio.graph.annealing.GraphProviderEdge;
import pl.com.obtalor.jpalio.graph.annealing.GraphProviderNode;

public class VirtualNodeInTheMiddleCost {
	private Graph graphState = null;
	private double weight = 0.0;
	private double cost = 1.7976931348623158E304;
	
	
	public VirtualNodeInTheMiddleCost(Graph graphstate, double weight) {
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
			cost+=estimateMiddleCost(vec.elementAt(i));
		}
	}
	
	/**
	 * Nodes with fewer than two edges into them contribute no cost.
	 */
	private double estimateMiddleCost(GraphProviderNode node){
		double tmpCost = 0;
		Vector<GraphProviderNode> nodes = new Vector<GraphProviderNode>();
		for(GraphProviderEdge edge:graphState.getEdges()){
			if (edge.getTarget() == node){
				nodes.add(edge.getSource());
			}
		}
		if (nodes.size() < 2) return 0.0;
		double distance1=	Math.pow(
				(nodes.elementAt(0).getXPosition()-node.getXPosition())*
				(nodes.elementAt(0).getXPosition()-node.getXPosition())+
			   (nodes.elementAt(0).getYPosition()-node.getYPosition())*
			   (nodes.elementAt(0).getYPosition()-node.getYPosition()),0.5);
		double distance2=	Math.pow(
				(nodes.elementAt(1).getXPosition()-node.getXPosition())*
				(nodes.elementAt(1).getXPosition()-node.getXPosition())+
			   (nodes.elementAt(1).getYPosition()-node.getYPosition())*
			   (nodes.elementAt(1).getYPosition()-node.getYPosition()),0.5);
		// This ratio term is zero when both distances are equal and grows with imbalance: 3 and 6
		// give 0.5 + 2 - 2 = 0.5. Both distances use top-left positions, not centres.
		tmpCost = ((distance1/distance2) + (distance2/distance1) - 2.0);
		double distance = Math.pow(Math.pow(nodes.elementAt(0).getXPosition()-nodes.elementAt(1).getXPosition(),2)+
				   Math.pow(nodes.elementAt(0).getYPosition()-nodes.elementAt(1).getYPosition(),2),0.5);
		// Prints these values to standard output on every call.
		System.out.print("distance1 ="+distance1+"  distance2="+distance2+"  tmpCost="+tmpCost+"\n");
		double k1 = nodes.elementAt(0).getSize().width/2 +
					nodes.elementAt(1).getSize().width/2 +
					node.getSize().width + 40;
		double k2 = nodes.elementAt(0).getSize().height/2 +
					nodes.elementAt(1).getSize().height/2 +
					node.getSize().height + 40;
		// Grows as the two sources come close to the same x or y, and a zero offset gives an
		// infinite term under double division.
		tmpCost += k1/Math.abs(nodes.elementAt(0).getXPosition() - nodes.elementAt(1).getXPosition());
		tmpCost += k2/Math.abs(nodes.elementAt(0).getYPosition() - nodes.elementAt(1).getYPosition());
		double l1 = Math.pow(Math.pow((nodes.elementAt(0).getXPosition() + nodes.elementAt(0).getSize().width/2 -
				     node.getXPosition() - node.getSize().width/2),2) + Math.pow((nodes.elementAt(0).getYPosition() + nodes.elementAt(0).getSize().height/2 -
				    		 node.getYPosition() - node.getSize().height/2),2),0.5);
		// The second square root makes l1 the root of the centre-to-centre distance, so a distance
		// of 16 gives 4.
		l1 = Math.pow(l1,0.5);
		double l2 = Math.pow(Math.pow((nodes.elementAt(1).getXPosition() + nodes.elementAt(1).getSize().width/2 -
			     node.getXPosition() - node.getSize().width/2),2) + Math.pow((nodes.elementAt(1).getYPosition() + nodes.elementAt(1).getSize().height/2 -
			    		 node.getYPosition() - node.getSize().height/2),2),0.5);
		l2 = Math.pow(l2,0.5);
		// The two roots are divided by the distance between the sources' top-left positions.
		tmpCost += (l1 + l2)/distance;
		tmpCost -=1;
		return tmpCost;
	}
}
