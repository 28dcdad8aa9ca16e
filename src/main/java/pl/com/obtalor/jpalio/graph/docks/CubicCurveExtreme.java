package pl.com.obtalor.jpalio.graph.docks;

import java.awt.geom.CubicCurve2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Routines about cubic curve finding monotic branch.
 * 
 */
public class CubicCurveExtreme {
	/**
	 * Only static helpers; no instances are meant to be created.
	 */
	private CubicCurveExtreme() {

	}
    
	/**
	 * Calculates a point in a cubic curve for a given parametr t as a curve
	 * beginning.
	 * 
	 * @param cubic
	 * 			cubic curve
	 * @param t
	 * 			parametr
	 * @return point corresponding point t
	 */
    public static Point2D.Double pointFromCubicCurve (CubicCurve2D.Double cubic, double t){
        // Cubic Bernstein form: (1-t)^3 P0 + 3t(1-t)^2 C1 + 3t^2(1-t) C2 + t^3 P1. t = 0 gives
        // (x1, y1) and t = 1 gives (x2, y2).
        double xPosition= cubic.x1*(1-t)*(1-t)*(1-t) + 3*cubic.ctrlx1*t*(1-t)*(1-t) +
                3*cubic.ctrlx2*(1-t)*t*t + cubic.x2*t*t*t;
        double yPosition= cubic.y1*(1-t)*(1-t)*(1-t) + 3*cubic.ctrly1*t*(1-t)*(1-t) +
                3*cubic.ctrly2*(1-t)*t*t + cubic.y2*t*t*t;
        return new Point2D.Double(xPosition,yPosition);
    }
    /**
     * The method makes a rectangle based on two points.
     * 
     * @param p1
     * 			first point
     * @param p2
     * 			second point
     * @return rectangle described on points <tt>p1</tt> i <tt>p2</tt>
     */
    public static Rectangle2D.Double getRectangle (Point2D.Double p1, Point2D.Double p2){
    	 // The rectangle is correct whichever corner each point is. Two equal points give a
    	 // rectangle of zero size.
    	 return new Rectangle2D.Double(Math.min(p1.x,p2.x), Math.min(p1.y,p2.y), 
    			 		Math.abs(p1.x-p2.x), Math.abs(p1.y-p2.y));
    }
    
    /**
     * Checks if a middle point <tt>secondVal</tt> is out of a current monotonic
     * branch of a traversed cubic curve.
     * 
     * @param firstVal
     * 			first point
     * @param secondVal
     * 			second point
     * @param thirdVal
     * 			third point
     * @return <tt>true</tt> if second point is a local extreme (minimum or
     * maximum); otherwise <tt>false</tt>;
     */
    public static boolean isMonotonityChange(double firstVal, double secondVal, double thirdVal){
    	// A sign change between the two differences means secondVal is a strict peak or valley. If
    	// either difference is zero the product is 0, so a flat step never counts as a change.
    	double firstDifference = firstVal - secondVal;
    	double secondDifference = secondVal - thirdVal;
    	return firstDifference * secondDifference < 0;
    }
    
    /**
	 * Checks for what value t(for corresponding t which describe a cubic curve)
	 * x, y, values of the cubic curve have local extremum.
	 * 
	 * @param cubic
	 * 		cubic curve to analyse
	 * @return collection with t values for which (x, y) were local extremum points
	 */
    public static Collection<Double> suspectedToBeExtremum (CubicCurve2D.Double cubic){
        // The list always starts with 0.0 and ends with 1.0, with any sampled t values in
        // increasing order between them.
        Vector<Double> tExtremeValues = new Vector<Double>();
        // point t = 0
        tExtremeValues.add(0.0);
        
        // The curve is sampled at steps of t = 1/20. The loop's third sample reaches i = 20,
        // that is t = 1, so the last middle point tested is t = 0.95.
        final int maxNrOfRectangles = 20;
        
        // beginnning values
        Point2D.Double firstT = pointFromCubicCurve(cubic,(double)0/maxNrOfRectangles);
        Point2D.Double secondT = pointFromCubicCurve(cubic,1D/maxNrOfRectangles);
        for (int i = 2; i <= maxNrOfRectangles; i++){
            Point2D.Double thirdT = pointFromCubicCurve(cubic,(double)i/maxNrOfRectangles);
            // A turn in x or in y alone is enough to record the t value.
            if (isMonotonityChange(firstT.getX(),secondT.getX(),thirdT.getX()) ||
                    isMonotonityChange(firstT.getY(),secondT.getY(),thirdT.getY())){
            	// The t stored is that of the third sample of the triple, one step after the
            	// middle point that was tested.
            	tExtremeValues.add((double)i/maxNrOfRectangles);
            }
            // Shifts the three-point window one sample forward, so each point is computed only
            // once.
            firstT = secondT;
            secondT = thirdT;
        }
        // point t = 1
        if (tExtremeValues.lastElement() != 1.0)
            tExtremeValues.add(1.0);
        
        return tExtremeValues;
    }
    /**
     * The method makes rectangles on the which described cubic approximated.
     * 
     * @param cubic
     *      curve around which we create rectangle
     * @return rectangles that approximated a line as a pair rectangle - part of line in
     *          t dimension
     */
    public static Map<Rectangle2D.Double, Point2D.Double> 
    						rectanglesApproximatesLine (CubicCurve2D.Double cubic){
    	// The keys are Rectangle2D values, which compare by coordinates, so two segments with
    	// equal bounding boxes keep only the last t range.
    	Map<Rectangle2D.Double, Point2D.Double> rectanglesApproximatesLine = 
    		new HashMap<Rectangle2D.Double, Point2D.Double>();
    	// The array always has at least two entries, 0.0 and 1.0, so index 0 is always present.
    	Object[] lineExtremes = suspectedToBeExtremum(cubic).toArray();
    	double startT = (Double)lineExtremes[0];
    	// Each rectangle bounds the straight chord between consecutive stored t values. The pair
    	// (startT, endT) is kept in the x and y of the map value.
    	for(int i = 1; i < lineExtremes.length; i++){
    		double endT = (Double)lineExtremes[i];
    		Point2D.Double startPoint = pointFromCubicCurve(cubic, startT);
    		Point2D.Double endPoint = pointFromCubicCurve(cubic, endT);
    		Rectangle2D.Double describedRectangle = getRectangle(startPoint, endPoint);
    		rectanglesApproximatesLine.put(describedRectangle, new Point2D.Double(startT, endT));
    		startT = endT;
    	}
    	return rectanglesApproximatesLine;
    }
    /**
	 * Splits the part of the cubic curve between t values <tt>tVal.x</tt> and
	 * <tt>tVal.y</tt> into two halves.
	 * 
	 * @param cubic
	 * 		cubic curve to analyse
	 * @param tVal
	 * 		t range of the part to split
	 * @return two rectangles described on the halves with their t ranges
	 */
    public static Map<Rectangle2D.Double, Point2D.Double>
    			moreAccuracyRectangles(CubicCurve2D.Double cubic, Point2D.Double tVal){
    	Map<Rectangle2D.Double, Point2D.Double> newRec = 
    		new HashMap<Rectangle2D.Double, Point2D.Double>();
    	// The t range is split at its midpoint. For example, (0.2, 0.4) becomes (0.2, 0.3) and
    	// (0.3, 0.4).
    	Double middle = (tVal.x + tVal.y) / 2;
    	Point2D.Double pStart = pointFromCubicCurve(cubic, tVal.x);
    	Point2D.Double pMiddle = pointFromCubicCurve(cubic, middle);
    	Point2D.Double pEnd = pointFromCubicCurve(cubic, tVal.y);
    	// If both halves give equal rectangles, the second put replaces the first and the map
    	// holds one entry.
    	newRec.put(getRectangle(pStart, pMiddle), new Point2D.Double(tVal.x, middle));
    	newRec.put(getRectangle(pMiddle, pEnd), new Point2D.Double(middle, tVal.y));
    	return newRec;
    }
}
