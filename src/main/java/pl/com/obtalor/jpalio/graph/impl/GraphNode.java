package pl.com.obtalor.jpalio.graph.impl;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import pl.com.obtalor.jpalio.graph.Force;
import pl.com.obtalor.jpalio.graph.Speed;

/**
 * Base structure for representing a single layout node on Java's Graphics2D
 * standard screen
 * 
 * Location is represented as doubles to allow rigorous geometric
 * calculations to avoid rounding errors.
 *
 */
public class GraphNode {

    /**
     * Node projection on the screen
     */
    private Dimension dimension = null;
    /**
     * Physical force effect on the node
     */
    private final Force force;
    /**
     * Moving speed of node
     */
    private final Speed speed;
    /**
     * Node's projection on the screen
     */
    private Rectangle bounds = null;
    /**
     * Number of this 'node' edges
     */
    private int degree;
    /**
     * Top-left corner position of the node
     */
    private final Point2D.Double location;

    /**
     * Initialize node with zero force and speed.
     * 
     * @param size initial node size
     * @param location initial node position
     */
    public GraphNode(Dimension size, Point2D.Double location) {
        // The location is copied so the caller's point can't move this node; the Dimension is kept
        // by reference and shared.
        this.location = new Point2D.Double(location.x,
                location.y);
        dimension = size;
        force = new Force(0.0, 0.0);
        speed = new Speed(0.0, 0.0);
        // Bounds hold the location truncated toward zero; for example, x -2.7 becomes -2. Bounds
        // size comes from the Dimension at construction only.
        bounds = new Rectangle((int) location.x, (int) location.y,
                dimension.width, dimension.height);
    }

    /**
     * Initialize node with zero force and speed.
     * 
     * @param size initial node size
     * @param location initial node position
     * @param degree the number of edges of this node
     */
    public GraphNode(Dimension size, Point2D.Double location, int degree) {
        this.location = new Point2D.Double(location.x, location.y);
        dimension = size;
        force = new Force(0.0, 0.0);
        speed = new Speed(0.0, 0.0);
        bounds = new Rectangle((int) location.x, (int) location.y,
                dimension.width, dimension.height);
        this.degree = degree;
    }

    /**
     * Sets absolute velocity .
     */
    public void setV(double vx, double vy) {
        speed.setV(vx, vy);
    }

    /**
     * Sets absolute speed.
     */
    public void setV(Speed v) {
        speed.setV(v);
    }

    /**
     * Gets absolute speed.
     */
    public Speed v() {
        return speed;
    }

    /**
     * Adds incremental force.
     */
    public void dF(double dfx, double dfy) {
        force.add(dfx, dfy);
    }

    /**
     * Adds incremental force.
     */
    public void dF(Force f) {
        force.add(f);
    }

    /**
     * Sets absolute force.
     */
    public void f(double dfx, double dfy) {
        force.setF(dfx, dfy);
    }

    /**
     * Gets force/energy affecting this node.
     */
    public Force f() {
        return force;
    }

    /**
     * Move the node by dx and dy, adjusting the rectangle constructed with x
     * and y
     */
    public void dX(double dx, double dy) {
        location.x += dx;
        location.y += dy;

        // Bounds must be re-truncated after every move, because intersectNode and the edge end
        // points read bounds, not location.
        bounds.x = (int) location.x;
        bounds.y = (int) location.y;



    }

    /**
     * Gets the rectangle bounding this node
     */
    public Rectangle getBounds() {
        return bounds;
    }

    /**
     * Sets the new node position.
     * 
     * @param X positon in horizontal axis
     * @param Y positon in vertical axis
     */
    public void setLocation(double X, double Y) {
        location.x = X;
        location.y = Y;
        bounds.x = (int) location.x;
        bounds.y = (int) location.y;
    }

    /**
     * Sets the new node position.
     * 
     * @param nodePosition 2D point x,y describing the node position
     */
    public void setLocation(Point2D.Double nodePosition) {
        location.x = nodePosition.getX();
        location.y = nodePosition.getY();
        bounds.x = (int) location.x;
        bounds.y = (int) location.y;
    }

    /**
     * Absolute node position. 
     * 
     * @return a 2D point representing the top-left corner of the node.
     */
    public Point2D.Double getLocation() {
        // Returns the internal point; writing to it moves the node without updating bounds.
        return location;
    }

    /**
     * Absolute X position of the node's coordinate system start
     * 
     * @return X position of the node's coordinate system
     */
    public double getX() {
        return location.x;
    }

    /**
     * Absolute Y position of the node's coordinate system start
     * 
     * @return Y position of the node's coordinate system
     */
    public double getY() {
        return location.y;
    }

    /**
     * Returns the node's dimension.
     * 
     * @return Dimension - width & height 
     */
    public Dimension getSize() {
        return dimension;
    }

    /**
     * Gets width of rectangle bound surrounding this node.
     */
    public double getWidth() {
        return dimension.width;
    }

    /**
     * Gets height of rectangle bound surrounding this node.
     */
    public double getHeight() {
        return dimension.height;
    }

    /**
     * Gets the 2D point representing middle of a node
     * 
     * @return centre point of node
     */
    public Point2D.Double getCenter() {
        // Dimension width and height are ints, so width / 2 is integer division: width 5 gives an
        // offset of 2, not 2.5.
        return new Point2D.Double(location.x + dimension.width / 2,
                location.y + dimension.height / 2);
    }

    /**
     * Gets the 2D point representing middle - X coordinate of a node
     * 
     * @return centre point's X coordinate of node
     */
    public double getCenterX() {
        return location.x + dimension.width / 2;
    }

    /**
     * Gets the 2D point representing middle - Y coordinate of a node
     * 
     * @return centre point's Y coordinate of node
     */
    public double getCenterY() {
        return location.y + dimension.height / 2;
    }

    /**
     * Computes the horizontal and vertical gaps between this node's area and
     * the given node's area; a gap is zero where the areas overlap on that axis.
     * 
     * @param node second node
     * @return gaps along x and y
     * 
     */
    public Point2D.Double getNearestDistance(GraphNode node) {
        // Gap on x: the larger of how far this node lies right of the other and how far the other
        // lies right of this one, floored at 0. For example, this node at x 0 width 10 and the
        // other at x 15 give max(0, max(0-15-w, 15-0-10)) = 5.
        double minXDistance = Math.max(0.0, Math.max(location.x - node.getX() - node.getWidth(), node.getX() - location.x - dimension.width));
        double minYDistance = Math.max(0.0, Math.max(location.y - node.getY() - node.getHeight(), node.getY() - location.y - dimension.height));

        return new Point2D.Double(minXDistance, minYDistance);
    }

    /**
     * Returns true if this node intersects 'node' argument node, false otherwise
     * 
     * @param node second node
     * @return true if the bounds intersect
     */
    public boolean intersectNode(GraphNode node) {
        // Uses the integer bounds, so nodes that only touch at an edge or differ by a fraction may
        // not count as overlapping.
        return bounds.intersects(node.bounds);
    }

    /**
     * Set an attribute representing the number of edges of this node
     * 
     * @param degree number of edges
     */
    public void setDegree(int degree) {
        this.degree = degree;
    }

    /**
     * Get the degree (number of edges starting or ending here)
     * 
     * @return number of edges
     */
    public int getDegree() {
        return degree;
    }

    /**
     * Make a 'copy' of this node. Create a new GraphNode object with same
     * properties(size, location, degree).
     *
     * @return copy of this node
     *
     */
    public GraphNode copy() {

        Point2D.Double copyLocation = new Point2D.Double(location.x, location.y);

        // The Dimension is shared with the original, while location, force and speed are fresh;
        // force and speed start at zero rather than being copied.
        return new GraphNode(dimension, copyLocation, degree);
    }
}
