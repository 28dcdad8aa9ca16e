/*
 * Node view that reads and sets its position, size and bounds through AWT geometry types, and
 * gives its name.
 */
package pl.com.obtalor.jpalio.graph.annealing;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

public interface GraphProviderNode {
    Dimension getSize();

    Point getLocation();

    Rectangle getBounds();

    void setLocation(Point xy);

    String getName();
}
