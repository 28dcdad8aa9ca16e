package pl.com.obtalor.jpalio.graph;

import java.awt.Dimension;
import java.awt.geom.Point2D;

public interface GraphProviderNode {

	/**
	 * 
	 * @return the width and height of this component
	 */
	public Dimension getSize();

	/**
	 * 
	 * @return the location of this component in the parent's coordinate system
	 */
	public Point2D.Double getLocationPoint();

}
