package pl.com.obtalor.jpalio.graph.impl;

import java.awt.Rectangle;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import pl.com.obtalor.jpalio.graph.docks.CalculateTableConstants;

/**
 * An edge in a graph drawing consisting of a pair of nodes and a floating point
 * length for this edge.
 */
public class GraphEdge {
    
    /**
     * Dock values of the source and target nodes, used to calculate the cubic
     * Bezier curve
     */
    private final double[] docks = {0, 0};
    /**
     * Angles of the source and target docks, used to display the edge as a
     * cubic Bezier curve
     */
    private double[] angles = null;
    Point2D.Double besierLineMiddle;
    /**
     * Coordinate of first point in Cubic line representing this edge
     */
    private Point2D.Double firstPoint = null;
    /**
     * Coordinate of second point in Cubic line representing this edge
     */
    private Point2D.Double secondPoint = null;
    /**
     * Set of two points with two control points defining this edge
     */
    private CubicCurve2D.Double cubicLine = null;
    private final Line2D.Double fromSourceToTargetLine;
    /**
     * Length of edge between nodes
     */
    protected double length = 0;
    /**
     * Each edge has its own source node
     */
    private GraphNode sourceNode = null;
    /**
     * Target node for this edge
     */
    private GraphNode targetNode = null;

    /**
     * Constructor creating an edge between the given nodes, with given parameters.
     * 
     * @param sourceNode GraphNode reference, must not be null
     * @param targetNode GraphNode reference, must not be null
     * @param docks Table of two docks information for each node
     * @param angles Table of two angles information for each node
     */
    public GraphEdge(GraphNode sourceNode,
            GraphNode targetNode,
            double[] docks,
            double[] angles) {
        this.sourceNode = sourceNode;
        this.docks[0] = docks[0];
        this.docks[1] = docks[1];
        this.targetNode = targetNode;
        this.angles = new double[2];
        this.angles[0] = angles[0];
        this.angles[1] = angles[1];
        cubicLine = new CubicCurve2D.Double();
        // Must follow the docks and angles copy, because setParamsForCubic overwrites both from
        // the normalised dock values and replaces cubicLine built just above.
        setParamsForCubic(docks);
        // This line starts at the node centres, but every later refresh uses top-left corners, so
        // its end points change on first use.
        fromSourceToTargetLine = new Line2D.Double(sourceNode.getCenterX(), sourceNode.getCenterY(), targetNode.getCenterX(), targetNode.getCenterY());
        besierLineMiddle = new Point2D.Double();
    }

    /**
     * Constructor creating an edge between the given nodes.
     * 
     * @param sourceNode GraphNode reference, must not be null
     * @param targetNode GraphNode reference, must not be null
     */
    public GraphEdge(GraphNode sourceNode,
            GraphNode targetNode) {
        this.sourceNode = sourceNode;
        this.targetNode = targetNode;
        cubicLine = new CubicCurve2D.Double();
        fromSourceToTargetLine = new Line2D.Double(sourceNode.getCenterX(), sourceNode.getCenterY(), targetNode.getCenterX(), targetNode.getCenterY());
        // Docks stay {0, 0} and angles stay zero until setParamsForCubic or a setter runs;
        // cubicLine is an empty curve until then.
        angles = new double[2];
        besierLineMiddle = new Point2D.Double();
    }

    /**
     * Return the length of this edge
     */
    public double getLength() {
        return length;
    }

    /**
     * Set the length of this edge
     */
    public void setLength(double len) {
        length = len;
    }

    /**
     * Gets the source node of this edge.
     */
    public GraphNode getSource() {
        return sourceNode;
    }

    /**
     * Gets the target node of this edge.
     */
    public GraphNode getTarget() {
        return targetNode;
    }

    /**
     * Sets docking information.
     */
    public void setDocks(double x, double y) {
        docks[0] = x;
        docks[1] = y;
    }

    /**
     * Gets docking information.
     */
    public double[] getDocks() {
        // Returns the internal array; writing into it changes this edge's docks directly.
        return docks;
    }

    /**
     * Gets docking source information.
     */
    public double sourceDock() {
        return docks[0];
    }

    /**
     * Gets docking target information.
     */
    public double targetDock() {
        return docks[1];
    }

    /**
     * Sets angle information.
     */
    public void setAngles(double x, double y) {
        angles[0] = x;
        angles[1] = y;
    }

    /**
     * Sets angle information.
     */
    public void setAngles(double newAngles[]) {
        // Stores the caller's array itself, so later changes to it, or through setAngles(double,
        // double), are shared with the caller.
        angles = newAngles;
    }
    
    /**
     * Gets angles information.
     */
    public double[] getAngles() {
        return angles;
    }

    /**
     * Gets angle source information.
     */
    public double sourceAngle() {
        return angles[0];
    }

    /**
     * Gets angle target information.
     */
    public double targetAngle() {
        return angles[1];
    }

    /**
     * Sets the cubic curve between nodes
     */
    public void setCubic(CubicCurve2D.Double cubic) {
        cubicLine = cubic;
    }
    
    /**
     * Gets the cubic curve between nodes
     */
    public CubicCurve2D.Double getCubic() {
        return cubicLine;
    }

    /**
     * Computes the point on the Bezier curve for t = 0.5
     * 
     * @return point on curve 
     */
    public Point2D.Double besierLineMiddle() {

        // Cubic Bezier at t = 0.5 is (P1 + 3*C1 + 3*C2 + P2) / 8. For example, x values 0, 8, 16,
        // 24 give (0 + 24 + 48 + 24) / 8 = 12. The same Point2D instance is reused and overwritten
        // on every call, so callers that keep the result see it change.
        double xMiddle = (3 * cubicLine.getCtrlP1().getX() + cubicLine.getP1().getX() + cubicLine.getP2().getX() + 3 * cubicLine.getCtrlP2().getX()) / 8;
        double yMiddle = (3 * cubicLine.getCtrlP1().getY() + cubicLine.getP1().getY() + cubicLine.getP2().getY() + 3 * cubicLine.getCtrlP2().getY()) / 8;
        besierLineMiddle.setLocation(xMiddle, yMiddle);

        return besierLineMiddle;
    }

    /**
     * Set the first point in Cubic Line representing this edge
     *
     * @param point - Point on Graphic Screen
     */
    public void setFirstPoint(Point2D.Double point) {
        firstPoint = point;
    }

    /**
     * Get the first point in Cubic Line representing this edge
     *
     * @return first point on screen
     */
    public Point2D getFirstPoint() {
        return firstPoint;
    }

    /**
     * Set the second point in Cubic Line representing this edge
     *
     * @param point - Point on Graphic Screen
     */
    public void setSecondPoint(Point2D.Double point) {
        secondPoint = point;
    }

    /**
     * Get the second point in Cubic Line representing this edge
     *
     * @return second point on screen
     */
    public Point2D getSecondPoint() {
        return secondPoint;
    }

    /**
     * Recomputes docks, angles, end points and the cubic curve of this edge
     * from the given dock values.
     */
    public void setParamsForCubic(double[] edgeDocks) {

        double firstDock = edgeDocks[0];
        // Raw dock values are passed through getDock before anything else, so the stored docks,
        // the angles and the end points all come from the normalised value.
        firstDock = CalculateTableConstants.getDock(firstDock);

        double secondDock = edgeDocks[1];
        secondDock = CalculateTableConstants.getDock(secondDock);

        setDocks(firstDock, secondDock);

        double firstAngle = CalculateTableConstants.decodeAngle(firstDock);
        double secondAngle = CalculateTableConstants.decodeAngle(secondDock);

        setAngles(firstAngle, secondAngle);

        Rectangle sourceBounds = sourceNode.getBounds();
        Rectangle targetBounds = targetNode.getBounds();

        // Node bounds are integer rectangles, so end points are computed from truncated positions,
        // not the double location.
        Point2D.Double firstPoint = CalculateTableConstants.decodePoint(
                (int) sourceBounds.getX(),
                (int) sourceBounds.getY(),
                (int) sourceBounds.getWidth(),
                (int) sourceBounds.getHeight(),
                firstDock);

        Point2D.Double secondPoint = CalculateTableConstants.decodePoint(
                (int) targetBounds.getX(),
                (int) targetBounds.getY(),
                (int) targetBounds.getWidth(),
                (int) targetBounds.getHeight(),
                secondDock);

        this.firstPoint = firstPoint;
        this.secondPoint = secondPoint;

        CubicCurve2D.Double newEdgeCubic = CalculateTableConstants.getBeiserLine(firstPoint, firstAngle,
                secondPoint, secondAngle);

        cubicLine = newEdgeCubic;

    }

    /**
     * Writes into the docks array before the call; setParamsForCubic then reads from that same
     * array and writes the normalised values back into it.
     */
    public void setParamsForCubic(double firstDock, double secondDock) {
        docks[0] = firstDock;
        docks[1] = secondDock;
        setParamsForCubic(docks);
    }

    /**
     *
     * @return a line representing the edge between the nodes
     */
    public Line2D.Double getLineBetweenSourceAndTarget() {
        // Uses top-left corners, not centres, and returns the same instance each time.
        fromSourceToTargetLine.setLine(sourceNode.getX(), sourceNode.getY(),
                targetNode.getX(), targetNode.getY());
        return fromSourceToTargetLine;

    }

    /**
     * Check if this edge "intersect" with a given argument edge. "Intersection"
     * between two edges means: two separate edges have a 'meeting point' at
     * whatever place at each. Edges sharing an endpoint node, or whose nodes
     * overlap, are not treated as intersecting.
     *
     * @param edge given edge to check 'intersection'
     * @return true in case of intersection.
     */
    public boolean intersectEdge(GraphEdge edge) {
        GraphNode givenEdgeSource = edge.sourceNode;
        GraphNode givenEdgeTarget = edge.targetNode;

        // The cached line is refreshed from the current top-left corners before the test, because
        // nodes move after the edge was built.
        fromSourceToTargetLine.setLine(sourceNode.getX(), sourceNode.getY(),
                targetNode.getX(), targetNode.getY());

        // Edges that share a node, or whose nodes' bounds overlap, are never reported as crossing.
        // Only after those checks is the segment test done, on the nodes' top-left corners, not
        // their centres.
        return !(sourceNode == givenEdgeSource
                || sourceNode == givenEdgeTarget
                || targetNode == givenEdgeSource
                || targetNode == givenEdgeTarget)
                && (!(sourceNode.intersectNode(givenEdgeSource)))
                && (!(sourceNode.intersectNode(givenEdgeTarget)))
                && (!(targetNode.intersectNode(givenEdgeSource)))
                && (!(targetNode.intersectNode(givenEdgeTarget)))
                && (fromSourceToTargetLine.intersectsLine(
                givenEdgeSource.getX(), givenEdgeSource.getY(),
                givenEdgeTarget.getX(), givenEdgeTarget.getY()));
    }

    /**
     * Make a 'copy' of this edge with a duplicate source and target object.
     */
    public GraphEdge copy() {
        // The constructor already runs setParamsForCubic; the second call recomputes from the
        // copy's nodes again. Node copies share the original's Dimension object.
        GraphEdge fakeEdge = new GraphEdge(sourceNode.copy(), targetNode.copy(),docks,angles);
        fakeEdge.setParamsForCubic(docks);
        
        return fakeEdge;
    }
    
    
}
