package pl.com.obtalor.jpalio.graph;

import java.awt.geom.Rectangle2D;

public interface GraphProviderEdge {

	/**
	 * These are float dock position codes, numbered clockwise from the top-left corner. getDocks
	 * returns values of this kind as doubles.
	 */
	public final static float TOP_LEFT = 0;
	public final static float TOP_RIGHT = 1;
	public final static float RIGHT_TOP = 2;
	public final static float RIGHT_BOTTOM = 3;
	public final static float BOTTOM_RIGHT = 4;
	public final static float BOTTOM_LEFT = 5;
	public final static float LEFT_BOTTOM = 6;
	public final static float LEFT_TOP = 7;

	/**
	 * @return the source node
	 */
	public GraphProviderNode getSourceNode();

	/**
	 * @return the target node
	 */
	public GraphProviderNode getTargetNode();

	/**
	 * 
	 * A method only for the cells that has virtual nodes.
	 * 
	 * @return null if certain edge does not have a label, else the virtual node
	 *         bounds
	 */
	public Rectangle2D.Double getLabel();

	/**
	 * This method returns an array of the dock points of the Edge source and
	 * target
	 * 
	 * @return the Edge dock point indexes of source NODE and target NODE
	 */
	public double[] getDocks();

	/**
	 * The returned array is passed unchanged to the GraphEdge constructor alongside getDocks.
	 */
	public double[] getAngles();
}
