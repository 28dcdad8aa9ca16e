/*
 * Picks the side or corner of the edge's source node box that lies nearest the target node's
 * position, and stores it as a number on the edge. estimateEdgeDockValue builds the four sides of
 * the source box as straight cubic curves. It measures the distance from the target's X/Y position
 * to each side with getClosesPoints and maps the nearest side, or two sides tied at that minimum,
 * to a dock value. getDock reads that value back from the edge. getClosesPoints also writes static
 * fields shared by every instance.
 */
package pl.com.obtalor.jpalio.graph.annealing.impl;

import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

import pl.com.obtalor.jpalio.graph.annealing.GraphProviderEdge;

public class EstimateNodesDockValue {

    /**
     * The edge being measured; estimateEdgeDockValue writes its result through this edge's
     * setSourceDock, so the value lives on the edge, not in this object.
     */
    private GraphProviderEdge edge = null;

    public EstimateNodesDockValue(GraphProviderEdge edge) {
        this.edge = edge;
    }

    /**
     * Reads the dock from the edge, so it reflects estimateEdgeDockValue only after that method
     * has run.
     */
    public double getDock() {
        return edge.getSourceDock();
    }

    public void estimateEdgeDockValue() {


        CubicCurve2D.Double l = new CubicCurve2D.Double();

        l.setCurve(edge.getSource().getXPosition() + edge.getSource().getSize().width / 2, edge.getSource().getYPosition() + edge.getSource().getSize().height / 2,
                edge.getTarget().getXPosition() - 10 + edge.getTarget().getSize().width / 2,
                edge.getTarget().getYPosition() - 10 + edge.getTarget().getSize().height / 2,
                edge.getTarget().getXPosition() - 10 + edge.getTarget().getSize().width / 2,
                edge.getTarget().getYPosition() - 10 + edge.getTarget().getSize().height / 2,
                edge.getTarget().getXPosition() + edge.getTarget().getSize().width / 2,
                edge.getTarget().getYPosition() + edge.getTarget().getSize().height / 2);

        // Each curve below has collinear control points, so it is one straight side of the source
        // box: x1 the left side, x2 the right, y1 the top and y2 the bottom, each running corner
        // to corner.
        CubicCurve2D.Double x1 = new CubicCurve2D.Double();
        CubicCurve2D.Double x2 = new CubicCurve2D.Double();

        CubicCurve2D.Double y1 = new CubicCurve2D.Double();
        CubicCurve2D.Double y2 = new CubicCurve2D.Double();


        x1.setCurve(edge.getSource().getXPosition(), edge.getSource().getYPosition(),
                    edge.getSource().getXPosition(), edge.getSource().getYPosition() + edge.getSource().getSize().height / 4,
                    edge.getSource().getXPosition(), edge.getSource().getYPosition() + edge.getSource().getSize().height / 2,                    edge.getSource().getXPosition(), edge.getSource().getYPosition() + edge.getSource().getSize().height);


        x2.setCurve(edge.getSource().getXPosition() + edge.getSource().getSize().width, edge.getSource().getYPosition(),
                    edge.getSource().getXPosition() + edge.getSource().getSize().width, edge.getSource().getYPosition() + edge.getSource().getSize().height / 4,
                    edge.getSource().getXPosition() + edge.getSource().getSize().width, edge.getSource().getYPosition() + edge.getSource().getSize().height / 2,
                        edge.getSource().getXPosition() + edge.getSource().getSize().width, edge.getSource().getYPosition() + edge.getSource().getSize().height);

        y1.setCurve(   edge.getSource().getXPosition(), edge.getSource().getYPosition(),
                       edge.getSource().getXPosition() + edge.getSource().getSize().width / 4, edge.getSource().getYPosition(),
                       edge.getSource().getXPosition() + edge.getSource().getSize().width / 2, edge.getSource().getYPosition(),
                       edge.getSource().getXPosition() + edge.getSource().getSize().width, edge.getSource().getYPosition());


        y2.setCurve(edge.getSource().getXPosition(), edge.getSource().getYPosition() + edge.getSource().getSize().height,
                    edge.getSource().getXPosition() + edge.getSource().getSize().width / 4, edge.getSource().getYPosition() + edge.getSource().getSize().height,
                    edge.getSource().getXPosition() + edge.getSource().getSize().width / 2, edge.getSource().getYPosition() + edge.getSource().getSize().height,
                    edge.getSource().getXPosition() + edge.getSource().getSize().width, edge.getSource().getYPosition() + edge.getSource().getSize().height);



        // Distances are taken from the target's X/Y position, not its centre, so the target is
        // judged by that single point.
        double w1 = getClosesPoints(new Point2D.Double(edge.getTarget().getXPosition(), edge.getTarget().getYPosition()), x1);
        double w2 = getClosesPoints(new Point2D.Double(edge.getTarget().getXPosition(), edge.getTarget().getYPosition()), x2);

        double w3 = getClosesPoints(new Point2D.Double(edge.getTarget().getXPosition(), edge.getTarget().getYPosition()), y1);
        double w4 = getClosesPoints(new Point2D.Double(edge.getTarget().getXPosition(), edge.getTarget().getYPosition()), y2);


        double minValue = min(w1, min(w2, min(w3, w4)));

        // Two sides tie at the minimum when the nearest point on both is their shared corner.
        // Example: source at (100,100) sized 40x20 and target at (50,60); the closest point on
        // both the left and top sides is (100,100), so w1 == w3 ≈ 64.03 and the top-left corner
        // value 7.5 is chosen.
        if(w1 == w3 && w1 == minValue){
            System.out.println(edge.getSource().getName() + "-" + edge.getTarget().getName() + " dock = x1 i y1");
            // dok = x1 i y1
            edge.setSourceDock(7.5f);

        } else if(w1 == w4 && w1 == minValue){
            System.out.print(edge.getSource().getName() + "-" + edge.getTarget().getName() + " dock = x1 i y2");
            // dok = x1 i y2
        edge.setSourceDock(5.5f);

        } else if(w2 == w4 && w2 == minValue){
            System.out.print(edge.getSource().getName() + "-" + edge.getTarget().getName() + " dock = x2 i y2");
            // dok = x2 i y2
        edge.setSourceDock(3.5f);

        } else if(w2 == w3 && w2 == minValue){
            System.out.print(edge.getSource().getName() + "-" + edge.getTarget().getName() + " dock = x2 i y1");
            // dok = x2 i y1
        edge.setSourceDock(1.5f);
            return;

        } else
            if(minValue == w3){
                // With no corner tie, the single nearest side is used. Clockwise from the top the
                // values run 0.5 top, 1.5 top-right, 2.5 right, 3.5 bottom-right, 4.5 bottom, 5.5
                // bottom-left, 6.5 left, 7.5 top-left. Example: source (100,100) 40x20, target
                // (120,200): bottom is 80 away, left and right about 82.46, top 100, so the dock
                // is 4.5.
                edge.setSourceDock(0.5f);
                System.out.println("dock = y1");
                return;

            } else if(minValue == w4) {
                edge.setSourceDock(4.5f);
                System.out.println("dock = y2  4.5");
                return;


            } else if(minValue == w1) {
                edge.setSourceDock(6.5f);
                System.out.println("dock = x1    6.5");
                return;
            }
            else if(minValue == w2) {
                edge.setSourceDock(2.5f);

                // dock = x2
                System.out.println("dock = x2");
                return;


            }


    }



    /**
     * Returns x2 when the arguments are equal, so the nested calls give the shared value on a tie,
     * which the == checks above rely on.
     */
    public double min(double x1, double x2){
        return (x1 < x2) ? x1 : x2;
    }

    /**
     * Static, so shared by every instance and call; getClosesPoints overwrites minDist and
     * pointRight whenever it finds a nearer segment, and pointRight holds that segment's end
     * point, not the exact nearest point.
     */
    static Point2D.Double pointLeft = new Point2D.Double(0, 0);
    static Point2D.Double pointRight = new Point2D.Double(0, 0);
    static double minDist = Double.MAX_VALUE;


    /**
     * Flattens the curve and returns the smallest distance from its flattened segments to the
     * given point; a coarse flatness of 0.11 is fine because each side is a straight line.
     */
    private static double getClosesPoints(Point2D.Double left, CubicCurve2D curve2) {

        double flatness = 0.01;

            // The flattening iterator yields a move-to followed by line-to segments. coords2 has
            // six slots because currentSegment may write up to three points, though only the first
            // is read.
            PathIterator pit2 = curve2.getPathIterator(null, flatness+0.1);

            double[] coords2 = new double[6];
            double distance = 0;
            double minDistance = Double.MAX_VALUE;
            double lastX = 0;
            double lastY = 0;

            while (!pit2.isDone()) {


                int type = pit2.currentSegment(coords2);
                // A line-to runs from the previous end point to coords2[0..1], so ptSegDist covers
                // the whole segment. The initial move-to has no segment, so only its point
                // distance is taken.
                if (type == PathIterator.SEG_LINETO) {
                    distance = Line2D.ptSegDist(lastX, lastY, coords2[0], coords2[1], left.x, left.y);
                } else {
                    distance = Point2D.distance(coords2[0], coords2[1], left.x, left.y);
                }
                // This end point becomes the start of the next segment.
                lastX = coords2[0];
                lastY = coords2[1];

                // minDist is set together with the local best, so after a call it equals that
                // call's result; the second check can then never fire.
                if(distance < minDistance) {
                    minDistance = distance;
                    minDist = distance;
                    pointRight.x = coords2[0];
                    pointRight.y = coords2[1];
                }
                if(distance < minDist) {
                    minDist = distance;
                }                
                pit2.next();
            }

            // Stays Double.MAX_VALUE only if the iterator yields no segments.
            return minDistance;
    }
}
