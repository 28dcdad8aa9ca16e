package pl.com.obtalor.jpalio.graph.docks;

import java.awt.geom.CubicCurve2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Routines about a cubic curve finding monotonic branch.
 * 
 */
public class CubicCurveExtremum {

	// number of points in which checks if cubic is a monotonic line
	private static int maxNrOfRectangles = 20;
	
	/**
	 * Calculates a point in a cubic curve for a given parametr <b>t</b> as a curve
	 * beginning.
	 * 
	 * @param cubic
	 * 			cubic curve
	 * @param t
	 * 			parametr
	 * @return point corresponding point t
	 */
    public static Point2D.Double pointFromCubicCurve (CubicCurve2D.Double cubic, double t){
        // Cubic Bernstein form: (1-t)^3 P0 + 3t(1-t)^2 C1 + 3t^2(1-t) C2 + t^3 P1. t = 0 gives the
        // start point and t = 1 gives the end point.
        double xPosition= cubic.x1*(1-t)*(1-t)*(1-t) + 3*cubic.ctrlx1*t*(1-t)*(1-t) +
                3*cubic.ctrlx2*(1-t)*t*t + cubic.x2*t*t*t;
        double yPosition= cubic.y1*(1-t)*(1-t)*(1-t) + 3*cubic.ctrly1*t*(1-t)*(1-t) +
                3*cubic.ctrly2*(1-t)*t*t + cubic.y2*t*t*t;
        return new Point2D.Double(xPosition,yPosition);
    }
    
    /**
     * The method makes a rectangle based on two points.
     * 
     * @param p1 - first point
     * @param p2 - second point
     * 
     * @return rectangle described on points <b>p1</b> and <b>p2</b>.
     */
    public static Rectangle2D.Double getRectangle (Point2D.Double p1, Point2D.Double p2){
    	 // The rectangle is correct in any point order. Equal points give a rectangle of zero
    	 // size.
    	 return new Rectangle2D.Double(Math.min(p1.x, p2.x), Math.min(p1.y,p2.y), 
    			 		Math.abs(p1.x-p2.x), Math.abs(p1.y-p2.y));
    }
    /**
     * Checks if point <b>secondVal</b> is out of a current monotonic
     * branch of a traversed cubic curve.
     * 
     * @param firstVal - value of previous point
     * @param secondVal - value of current point
     * @param thirdVal - value of following point
     * 
     * @return <b>true</b> if <b>secondVal</b> is a local 
     * 			extremum (minimum or maximum); otherwise <b>false</b>.
     */
    public static boolean isMonotonityChange(double firstVal, double secondVal, double thirdVal){
    	// True only on a strict sign change. A zero difference, as on a flat stretch, gives a
    	// product of 0 and so false.
    	double firstDifference = firstVal - secondVal;
    	double secondDifference = secondVal - thirdVal;
    	return firstDifference * secondDifference < 0;
    }
    
    /**
	 * Checks for what value t(for corresponding t which describe a cubic curve)
	 * x, y, values of the cubic curve have local extremum.
	 * 
	 * @param cubic	cubic curve to analyse
	 * 
	 * @return collection with t values for which (x, y) were local extremum points
	 */
    public static Collection<Double> suspectedToBeExtremum (CubicCurve2D.Double cubic){
        // The result always starts with 0.0 and ends with 1.0, with sampled t values in increasing
        // order between them.
        Vector<Double> tExtremumValues = new Vector<Double>();
        // point t = 0
        tExtremumValues.add(0.0);

        // beginnning values
        Point2D.Double firstT = pointFromCubicCurve(cubic,(double)0/maxNrOfRectangles);
        // The sample step is 1/maxNrOfRectangles. That field is static and shared by all callers.
        Point2D.Double secondT = pointFromCubicCurve(cubic,(double)1/maxNrOfRectangles);
        // The last third sample taken is at t = 1, so the last middle point tested is
        // (maxNrOfRectangles - 1) / maxNrOfRectangles.
        for (int i = 2; i <= maxNrOfRectangles; i++){
            Point2D.Double thirdT = pointFromCubicCurve(cubic,(double)i/maxNrOfRectangles);
            if (isMonotonityChange(firstT.getX(),secondT.getX(),thirdT.getX()) ||
                    isMonotonityChange(firstT.getY(),secondT.getY(),thirdT.getY())){
            	// The t stored belongs to the third sample of the triple, not to the middle point
            	// that was tested.
            	tExtremumValues.add((double)i/maxNrOfRectangles);
            }
            // Moves the window one sample forward, so each curve point is computed once.
            firstT = secondT;
            secondT = thirdT;
        }
        // point t = 1
        if (tExtremumValues.lastElement() != 1.0)
            tExtremumValues.add(1.0);
        
        return tExtremumValues;
    }
    
    /**
     * The method makes rectangles on the which described cubic approximated.
     * 
     * @param cubic - curve around which we create rectangle
     * 
     * @return rectangles that approximated a line as a pair [rectangle -> parts of line in t dimension]
     */
    public static Map<Rectangle2D.Double, Point2D.Double> 
    						rectanglesApproximatesLine (CubicCurve2D.Double cubic){
    	// Rectangle keys compare by value, so segments with equal bounds keep only the last t
    	// range.
    	Map<Rectangle2D.Double, Point2D.Double> rectanglesApproximatesLine = 
    		new HashMap<Rectangle2D.Double, Point2D.Double>();
    	// Index 0 always exists, because the list always holds at least 0.0 and 1.0.
    	Object[] lineExtremums = suspectedToBeExtremum(cubic).toArray();
    	double startT = (Double)lineExtremums[0];
    	// Each rectangle bounds the chord between consecutive stored t values. The t pair is kept
    	// as the map value's (x, y).
    	for(int i = 1; i < lineExtremums.length; i++){
    		double endT = (Double)lineExtremums[i];
    		Point2D.Double startPoint = pointFromCubicCurve(cubic, startT);
    		Point2D.Double endPoint = pointFromCubicCurve(cubic, endT);
    		Rectangle2D.Double describedRectangle = getRectangle(startPoint, endPoint);
	        rectanglesApproximatesLine.put(describedRectangle, new Point2D.Double(startT, endT));
    		startT = endT;
    	}
    	return rectanglesApproximatesLine;
    }
    /**
	 * Splits the part of the cubic between t values <b>tVal.x</b> and <b>tVal.y</b>
	 * into two halves to get rectangles with the next accuracy.
	 * 
	 * @param cubic		cubic curve to analyse
	 * @param rec		rectangle describing part of cubic curve with a local extremum in it
	 * @param tVal		pair values from curve			
	 * 
	 * @return 2 new rectangles replacing current <b>rec</b> with the next accuracy 
	 */
    public static Map<Rectangle2D.Double, Point2D.Double>
    			moreAccuracyRectangles(CubicCurve2D.Double cubic, Rectangle2D.Double rec, Point2D.Double tVal){
    	Map<Rectangle2D.Double, Point2D.Double> newRec = 
    		new HashMap<Rectangle2D.Double, Point2D.Double>();
    	// Midpoint split, for example (0.2, 0.4) becomes (0.2, 0.3) and (0.3, 0.4). The rec
    	// argument is not read.
    	Double middle = (tVal.x + tVal.y) / 2;
    	Point2D.Double pStart = pointFromCubicCurve(cubic, tVal.x);
    	Point2D.Double pMiddle = pointFromCubicCurve(cubic, middle);
    	Point2D.Double pEnd = pointFromCubicCurve(cubic, tVal.y);
    	// Equal half rectangles collapse into one map entry.
    	newRec.put(getRectangle(pStart, pMiddle), new Point2D.Double(tVal.x, middle));
    	newRec.put(getRectangle(pMiddle, pEnd), new Point2D.Double(middle, tVal.y));
    	return newRec;
    }
}
