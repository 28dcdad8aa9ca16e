package pl.com.obtalor.jpalio.graph.spring;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import pl.com.obtalor.jpalio.graph.Force;
import pl.com.obtalor.jpalio.graph.impl.GraphNode;

/**
 * Repulsion between two node rectangles, taken as a double integral over both areas of a kernel
 * whose points sit a fixed distance z apart in a third axis. Each case below reduces a pair of
 * rectangles to pieces whose integral has a closed form.
 */
public class RepulsiveForceCalculatedAsIntegral
{
	private final static double z = 10.0;
	private final static double eps = 0.00001;
	/**
	 * Shared static results: every call overwrites and returns the same Force and scratch
	 * rectangles, so a caller must read the result before the next call, and concurrent calls
	 * interfere.
	 */
	private final static Force force = new Force();
	private final static Rectangle reversedFromNodeBounds = new Rectangle();
	private final static Rectangle reversedToNodeBounds = new Rectangle();
	private final static Rectangle[] nodeContainNodeBounds = new Rectangle[9];
	
	/**
	 * The constructor is private and never called, so this loop never runs;
	 * setNewPositionForNodesContainNodes fills the array lazily instead.
	 */
	private RepulsiveForceCalculatedAsIntegral() {
		for (int i=0; i<9; i++) {
			nodeContainNodeBounds[i] = new Rectangle();
		}
	}	
	
	
	/* METHOD asinh - START */
	private static double asinh(double x) {
		// Closed form of inverse hyperbolic sine, which is not in Math; for x = 0 it gives log(1)
		// = 0.
		return Math.log(x + Math.sqrt(x*x + 1.0));
	}
	/* METHOD asinh - END */
	
	
	
	/* METHOD gxy - START */
	private static double gxy(double x, double y) {
		// A zero x is nudged to eps so every antiderivative in this family is evaluated at the
		// same shifted point.
		if (x == 0.0) {
			x = eps;
		}
		return -asinh(y/Math.sqrt((x*x + z*z)));
	}
	
	/**
	 * Evaluates an antiderivative over the box [a,b] x [c,d] by inclusion-exclusion of its four
	 * corners: F(b,d) - F(b,c) - F(a,d) + F(a,c). The GetValue helpers below follow the same
	 * pattern.
	 */
	private static double gxyGetValue(double a, double b, double c, double d) {		
		return (gxy(b, d) - gxy(b, c) - gxy(a, d) + gxy(a, c));
	}
	/* METHOD gxy - END */
	
	
	
	/* METHOD xGxy - START */
	private static double xGxy(double x, double y, double A) {
		// Both coordinates are nudged off zero because y/|x| divides by x.
		if (x == 0.0) {
			x = eps;
		}		
		if (y == 0.0) {
			y = eps;
		}
		return A*asinh(y/Math.abs(x)) + y*asinh(x/Math.sqrt(y*y + z*z));
	}
	
	private static double xGxyGetValue(double a, double b, double c, double d, double A) {
		return (xGxy(b, d, A) - xGxy(b, c, A) - xGxy(a, d, A) + xGxy(a, c, A));
	}
	/* METHOD xGxy - END */
	
	
	
	/* METHOD yGxy - START */
	private static double yGxy(double x, double y, double A) {
		if (x == 0.0) {
			x = eps;
		}
		// The y/2.0 argument uses a fixed divisor rather than x or z.
		return -1.0*(Math.sqrt(x*x + z*z + y*y) - A*asinh(y/2.0))*Math.sqrt(x*x + z*z);
	}
	
	private static double yGxyGetValue(double a, double b, double c, double d, double A) {
		return (yGxy(b, d, A) - yGxy(b, c, A) - yGxy(a, d, A) + yGxy(a, c,  A));
	}
	/* METHOD yGxy - END */
	
	
	
	/* METHOD xyGxy - START */
	private static double xyGxy(double x, double y) {
		// Only y is nudged here; x appears only inside square roots that z keeps above zero.
		if (y == 0.0) {
			y = eps;
		}
		double result = 0.5*(y*y + z*z)*asinh(x/Math.sqrt(y*y + z*z)) - x*Math.sqrt(x*x + y*y + z*z)
				+ x*Math.sqrt(y*y + z*z)*Math.sqrt(x*x/(y*y + z*z) +1.0);
		result = result /2.0;		
		return result;
	}
	
	private static double xyGxyGetValue(double a, double b, double c, double d) {
		return (xyGxy(b, d) - xyGxy(b, c) - xyGxy(a, d) + xyGxy(a, c));
	}
	/* METHOD xyGxy - END */
	
	
		
	/* The same horizontal section of two rectangles - START */
	/* The lower left node is considered and forces for nodes on and behind his right side */
	private static double heightNeighbour(Rectangle2D rec1, Rectangle2D rec2, double dx, double dy) {
		// Side by side with equal height. Swapping keeps b as the wider width so the split into
		// [0,b-c] and [b,b+c] has non-negative length; the sign flip keeps the result tied to the
		// original order.
		double h = rec1.getHeight();
		double b = rec1.getWidth();
		double c =  rec2.getWidth();
		double change = 1.0; //to change node places in result formula when width(rec1) < width(rec2) 
		if (b < c) {
			double tmp = b;
			b = c;
			c = tmp;
			change *= -1;
		}	
		
		double result = 0.0;
		result += h*xGxyGetValue(dx + 0.0, dx + b-c, dy + 0.0, dy + h, 0.0);
		result -= xyGxyGetValue(dx + 0.0, dx + b-c, dy + 0.0, dy + h);
		result += h*b*gxyGetValue(dx + b-c, dx + b, dy + 0.0, dy + h);
		result -= b*yGxyGetValue(dx + b-c, dx + b, dy + 0.0, dy + h, 0.0);
		result += h*b*gxyGetValue(dx + b, dx + b + c, dy + 0.0, dy + h);
		result -= h*xGxyGetValue(dx + b, dx + b + c, dy + 0.0, dy + h, 0.0);
		result -= b*gxyGetValue(dx + b, dx + b + c, dy + 0.0, dy + h);
		result += xyGxyGetValue(dx + b, dx + b + c, dy + 0.0, dy + h);
		
		// Undoes the swap: a swapped pair returns the negated value.
		result *= change;		
		return result;
	}
	/* The same horizontal section of two rectangles - END */
	
	
	/* The same vertical section of two rectangles - START */
	/* The lower left node is considered and forces for nodes above */
	private static double widthNeighbour(Rectangle2D rec1, Rectangle2D rec2, double dx, double dy) {
		// Stacked with equal width. a becomes the taller height, and the sign flips when the pair
		// was swapped.
		double a = rec1.getHeight();
		double b = rec2.getHeight();
		double c =  rec1.getWidth();
		double change = 1.0; //to change node places in result formula when height(rec1) < height(rec2)		
		if (a < b) {
			double tmp = a;
			a = b;
			b = tmp;
			change *=-1;
		}
	
		double result = 0.0;
		result += c*gxyGetValue(dx + 0.0, dx + c, dy + 0.0, dy + a-b);
		result -= xGxyGetValue(dx + 0.0, dx + c, dy + 0.0, dy + a-b, 0.0);
		result += a*c*gxyGetValue(dx + 0.0, dx + c, dy + a-b, dy + a);
		result -= a*xGxyGetValue(dx + 0.0, dx + c, dy + a-b, dy + a, 0.0);
		
		result += c*a*gxyGetValue(dx + 0.0, dx + c, dy + a, dy + a + b);
		// This term's y range is [a, a+b], as in the neighbouring terms.
		result -= (a+b)*yGxyGetValue(dx + 0.0, dx + c, dy + a, dy + a + b, 0.0);		
		result -= (a+b)*xGxyGetValue(dx + 0.0, dx + c, dy + a, dy + a + b, 0.0);
		result += xyGxyGetValue(dx + 0.0, dx + c, dy + a, dy + a + b);
		
		result *= change;		
		return result;
	}
	/* The same vertical section of two rectangles - END */
	
	
	/* The same size and the same location - START */
	private static double theSameSizeAndLocation(Rectangle2D rec1) {
		double a = rec1.getWidth();
		double b = rec1.getHeight();
		return a*b*xyGxyGetValue(0.0, a, 0.0, b);			
	}
	/* The same size and the same location - END */
	
	
	/* Nodes in such a place that the forces are taken from node corners - START */
	/* The lower left node is considered and forces for this node behind the end point of rec1 upper right */
	private static double cornerNeighbour(Rectangle2D rec1, Rectangle2D rec2, double dx, double dy) {
		double a = rec1.getWidth();
		double b = rec1.getHeight();
		double c =  rec2.getWidth();
		double d =  rec2.getHeight();
		
		double change = 1.0; //to change node places in result formula when width(rec1) < width(rec2) or height(rec1) < height(rec2)
		
		//two cases are possible:
		//1. a >= c
		//2. a < c
		//we need the first case, so we swap rectangles if the (2.) case appears
		if (a < c) {
			double tmp = a;
			a = c;
			c = tmp;			
			change *= -1;
		}
		
		//similarly to height
		if (b < d) {
			double tmp = b;
			b = d;
			d = tmp;			
			change *= -1;
		}

		double force = calculateForceForCornerNeighbour(a, b, c, d, dx, dy);	
		return force*change;	
	}
	
	/**
	 * Expects a >= c and b >= d after the swaps in cornerNeighbour. Sums 16 closed-form pieces
	 * over the column bands [0,a-c], [a-c,a], [a,a+c] and the row bands [0,b-d], [b-d,b], [b,b+d],
	 * all shifted by (dx,dy).
	 */
	private static double calculateForceForCornerNeighbour(double a, double b, double c, double d, double dx, double dy) {
		double result = 0.0;
		
		result += xyGxyGetValue (dx + 0.0, dx + a-c, dy + 0.0, dy + b-d);
		result += b*xGxyGetValue(dx + 0.0, dx + a-c, dy + b-d, dy + b, 0.0);
		result += (b+d)*xGxyGetValue(dx + 0.0, dx + a-c, dy + b, dy + b+d, 0.0);
		result -= xyGxyGetValue(dx + 0.0, dx + a-c, dy + b, dy + b+d);
		
		result += a*yGxyGetValue (dx + a-c, dx + a, dy + 0.0, dy + b-d, 0.0);
		result += a*b*gxyGetValue(dx + a-c, dx + a, dy + b-d, dy + b);
		result += a*(b+d)*gxyGetValue(dx + a-c, dx + a, dy + b, dy + b+d);
		result -= a*yGxyGetValue (dx + a-c, dx + a, dy + b, dy + b+d, 0.0);
		
		result += (a+c)*yGxyGetValue (dx + a, dx + a+c, dy + 0.0, dy + b-d, 0.0);
		result -= xyGxyGetValue      (dx + a, dx + a+c, dy + 0.0, dy + b-d);
		result += (a+c)*b*gxyGetValue(dx + a, dx + a+c, dy + b-d, dy + b);
		result -= b*xGxyGetValue     (dx + a, dx + a+c, dy + b-d, dy + b, 0.0);
		
		result += (a+c)*(b+d)*gxyGetValue(dx + a, dx + a+c, dy + b, dy + b+d);
		result -= (b+d)*xGxyGetValue     (dx + a, dx + a+c, dy + b, dy + b+d, 0.0);
		result -= (a+c)*yGxyGetValue     (dx + a, dx + a+c, dy + b, dy + b+d, 0.0);
		result += xyGxyGetValue			 (dx + a, dx + a+c, dy + b, dy + b+d);
		
		return result;
	}
	/* Nodes in such a place that the forces are taken from node corners - END */
	
	
	/* Such situation when rectangle areas are crossing partially or completely - START */
	//returning rectangles of section division after crossing
	private static boolean isContains(Rectangle2D rec1, Rectangle2D rec2) {
		return (rec1.contains(rec2) || rec2.contains(rec1));
	}
	
	private static boolean isHeightNeighbour(Rectangle2D rec1, Rectangle2D rec2) {
		return ( rec1.getMinY() == rec2.getMinY() && rec1.getHeight() == rec2.getHeight()
				&& !rec1.intersects(rec2) );
	}
	
	private static boolean isWidthNeighbour(Rectangle2D rec1, Rectangle2D rec2) {
		return ( rec1.getMinX() == rec2.getMinX() && rec1.getWidth() == rec2.getWidth()
				&& !rec1.intersects(rec2) );		
	}
	
	/**
	 * Fallback case: any pair that is neither contained, a height neighbour nor a width neighbour
	 * is treated as corner neighbours.
	 */
	private static boolean isCornerNeighbour() {
		return true; //assumption that if we cannot say about this rectangles that are in contain or height or width neighbour situation,
					 //then they are in corner neighbour situation
	}
	
	private static boolean isCrossing(Rectangle2D rec1, Rectangle2D rec2) {
		return (rec1.intersects(rec2));
	}
	
	/**
	 * Cut points along x: the rectangle's own edges plus the intersection's edges when they fall
	 * strictly between them. Results are sorted and free of duplicates, with 2 to 4 entries.
	 */
	private static Vector<Double> getXValues(Rectangle pomRectangle, Rectangle intersection) {
		Vector<Double> vec = new Vector<Double>();
		//-------------------
		double pomX = pomRectangle.x;
		double pomMaxX = pomRectangle.getMaxX();
		double x = intersection.x;
		double maxX = intersection.getMaxX();
		//-------------------
		vec.add(pomX);
		vec.add(pomMaxX);
		if (pomX != x && pomMaxX != x) {
			vec.add(x);
		}
		if (pomX != maxX && pomMaxX != maxX) {
			vec.add(maxX);
		}		
		vec = sortVector(vec);		
		return vec;
	}
	
	private static Vector<Double> getYValues(Rectangle pomRectangle, Rectangle intersection) {
		Vector<Double> vec = new Vector<Double>();
		//-------------------
		double pomY =pomRectangle.y;
		double pomMaxY = pomRectangle.getMaxY();
		double y = intersection.y;
		double maxY = intersection.getMaxY();
		//-------------------
		vec.add(pomY);
		vec.add(pomMaxY);
		if (pomY != y && pomMaxY != y) {
			vec.add(y);
		}
		if (pomY != maxY && pomMaxY != maxY) {
			vec.add(maxY);
		}
		vec = sortVector(vec);		
		return vec;
	}	
	
	/**
	 * Passing through a TreeSet both sorts the values and removes duplicates, such as an
	 * intersection edge equal to an outer edge.
	 */
	private static Vector<Double> sortVector(Vector<Double> vec) {
		Set<Double> set = new TreeSet<Double>(vec);
		vec.clear();
		vec.addAll(set);
		return vec;		
	}
	
	/**
	 * Splits r1 into the grid cells formed by the cut points, skipping zero-width or zero-height
	 * cells. For example, x cuts {0,5,10} and y cuts {0,10} give two cells. A HashSet is used, so
	 * equal cells collapse into one.
	 */
	private static Collection<Rectangle2D> rectanglesAfterIntersection(Rectangle r1, Rectangle intersection) {
		Set<Rectangle2D> rectangles = new HashSet<Rectangle2D>();
		
		Vector<Double> x = getXValues(r1, intersection);
		Vector<Double> y = getYValues(r1, intersection);
		
		for (int i=0; i<x.size() - 1; i++) {
			for (int j=0; j<y.size() - 1; j++) {
				if (x.elementAt(i+1) - x.elementAt(i) == 0.0 || y.elementAt(j+1) - y.elementAt(j) == 0.0)
					continue;
				else
				{	
					//no problem with casts
					Rectangle2D r  = new Rectangle2D.Double(x.elementAt(i).intValue(), y.elementAt(j),
							Math.abs(x.elementAt(i+1) - x.elementAt(i)), Math.abs(y.elementAt(j+1) - y.elementAt(j)));					
					rectangles.add(r);
				}
			}
		}		
		return rectangles;
	}
	
	private static double resultForceForCrossing(Rectangle rec1, Rectangle rec2) {
		//calculated as the sum over cases
		double force = 0.0;
		Rectangle intersection = rec1.intersection(rec2);
		// The cast holds because rectanglesAfterIntersection builds a HashSet.
		Set<Rectangle2D> first = (Set<Rectangle2D>) rectanglesAfterIntersection(rec1, intersection);
		Set<Rectangle2D> second = (Set<Rectangle2D>) rectanglesAfterIntersection(rec2, intersection);
		
		if (first.isEmpty() || second.isEmpty()) {
			return force;
		}
		
		for (Rectangle2D r1:first) {		
			for (Rectangle2D r2:second) {
				// Equal cells are the shared intersection. Its self term is signed by which
				// original rectangle lies further left.
				if (r1.equals(r2)) {
					//the same location and shape
					if (rec1.getMinX() < rec2.getMinX()) {
						force += theSameSizeAndLocation(r1);
					}
					if (rec1.getMinX() >= rec2.getMinX()) {
						force -= theSameSizeAndLocation(r1);
					}				
				}
				else {
					if (isHeightNeighbour(r1, r2)) {
						//neighbours with the same height (same minY, maxY) and not crossing
						//=> they can be only at the left and right sides
						force += heightNeighbour(r1, r2, Math.abs(r2.getMinX() - r1.getMaxX()), Math.abs(r2.getMinY() - r1.getMaxY()));				
					}
					else if (isWidthNeighbour(r1, r2)) {					
						force += widthNeighbour(r1, r2, Math.abs(r2.getMinX() - r1.getMaxX()), Math.abs(r2.getMinY() - r1.getMaxY()));					
					}
					else if (isCornerNeighbour()) {
						force += cornerNeighbour(r1, r2, Math.abs(r2.getMinX() - r1.getMaxX()), Math.abs(r2.getMinY() - r1.getMaxY()));					
					}
				}
			}
		}		
		return force;
	}
	/* Such situation when rectangle areas are crossing partially or completely - END */
	
	
	/* Situation containing rectangle area inside the other rectangle area */
	private static void setNewPositionForNodesContainNodes(Rectangle rec1, Rectangle rec2) {		
		// The array is filled lazily because the private constructor never runs.
		if (nodeContainNodeBounds[0] == null) {
			for (int i=0; i<9; i++)
				nodeContainNodeBounds[i] = new Rectangle();
		}
		
		// Splits rec1 into a 3x3 grid around rec2: index 4 is rec2, indices 0, 2, 6 and 8 are the
		// corners, 1 and 7 lie above and below, and 3 and 5 lie left and right. This assumes rec1
		// contains rec2; coordinates are truncated to int.
		nodeContainNodeBounds[0].setBounds(rec1.x, rec1.y, Math.abs(rec2.x-rec1.x), Math.abs(rec2.y-rec1.y));
		nodeContainNodeBounds[1].setBounds(rec2.x, rec1.y, rec2.width, Math.abs(rec2.y-rec1.y));
		nodeContainNodeBounds[2].setBounds((int)rec2.getMaxX(), rec1.y, (int)Math.abs(rec1.getMaxX() - rec2.getMaxX()), Math.abs(rec2.y-rec1.y));
		
		nodeContainNodeBounds[3].setBounds(rec1.x, rec2.y, Math.abs(rec2.x-rec1.x), Math.abs(rec2.height));
		nodeContainNodeBounds[4].setBounds(rec2.x, rec2.y, rec2.width, rec2.height);
		nodeContainNodeBounds[5].setBounds((int)rec2.getMaxX(), rec2.y, nodeContainNodeBounds[2].width, nodeContainNodeBounds[4].height);
		
		nodeContainNodeBounds[6].setBounds(rec1.x, (int)rec2.getMaxY(), Math.abs(rec2.x-rec1.x), (int)Math.abs(rec1.getMaxY() - rec2.getMaxY()));
		nodeContainNodeBounds[7].setBounds(rec2.x, nodeContainNodeBounds[6].y, rec2.width, nodeContainNodeBounds[6].height);
		nodeContainNodeBounds[8].setBounds((int)rec2.getMaxX(), nodeContainNodeBounds[6].y, nodeContainNodeBounds[5].width, nodeContainNodeBounds[6].height);
	}

	//The result force for containing areas is the sum over the 9 areas of the division:
	//4 corner neighbours, 2 width and 2 height neighbours and the inner area itself
	private static double resultForceWhenContaining(Rectangle containingTable, Rectangle rec2) {
		//sum of forces between newly divided areas
		setNewPositionForNodesContainNodes(containingTable, rec2);

		double force = 0.0;				
		force += cornerNeighbour(nodeContainNodeBounds[0], nodeContainNodeBounds[4], 0.0, 0.0);
		force += cornerNeighbour(nodeContainNodeBounds[2], nodeContainNodeBounds[4], 0.0, 0.0);
		force += cornerNeighbour(nodeContainNodeBounds[6], nodeContainNodeBounds[4], 0.0, 0.0);
		force += cornerNeighbour(nodeContainNodeBounds[8], nodeContainNodeBounds[4], 0.0, 0.0);
		
		force += widthNeighbour(nodeContainNodeBounds[1], nodeContainNodeBounds[4], 0.0, 0.0);
		force += widthNeighbour(nodeContainNodeBounds[7], nodeContainNodeBounds[4], 0.0, 0.0);		
		force += heightNeighbour(nodeContainNodeBounds[3], nodeContainNodeBounds[4], 0.0, 0.0);
		force += heightNeighbour(nodeContainNodeBounds[5], nodeContainNodeBounds[4], 0.0, 0.0);
		
		// Exactly one of these two branches applies, so the inner self term is added once, with
		// its sign chosen by horizontal order.
		if (containingTable.getMinX() < rec2.getMinX()) {
			force -= theSameSizeAndLocation(nodeContainNodeBounds[4]);
		}
		if (containingTable.getMinX() >= rec2.getMinX()) {
			force += theSameSizeAndLocation(nodeContainNodeBounds[4]);
		}
		
		return force;
	}
	
	
	/* Only such situation where pure geometrical distances are needed to calculate a force produced between two areas */
	/* getting smaller distance to move rect2 to rec1 (rec1 stays in the same position) */
	private static Point2D.Double getDistance(Rectangle2D rec1, Rectangle2D rec2) {
		//case without crossing
		double x = Math.min(Math.abs(rec1.getMaxX() - rec2.getMinX()),
							 Math.min(Math.abs(rec1.getMaxX() - rec2.getMaxX()),
							Math.min(Math.abs(rec1.getMinX() - rec2.getMaxX()),
									 Math.abs(rec1.getMinX() - rec2.getMinX()))));
		
		double y = Math.min(Math.abs(rec1.getMaxY() - rec2.getMinY()),
							 Math.min(Math.abs(rec1.getMaxY() - rec2.getMaxY()),
							Math.min(Math.abs(rec1.getMinY() - rec2.getMaxY()),
									 Math.abs(rec1.getMinY() - rec2.getMinY()))));
		
		return new Point2D.Double(x, y);
	}
	
	/**
	 * Cases are checked in order: containment comes before crossing because a contained pair also
	 * intersects.
	 */
	private static double getForceValue(Rectangle fromNodeBounds, Rectangle toNodeBounds) {
		//1. Two rectangles are in contain situation
		if ( isContains(fromNodeBounds, toNodeBounds) ) {
			return fromNodeBounds.contains(toNodeBounds) ? resultForceWhenContaining(fromNodeBounds, toNodeBounds) : resultForceWhenContaining(toNodeBounds, fromNodeBounds);
		}
		
		//2. The places of two rectangles are crossing
		if ( isCrossing (fromNodeBounds, toNodeBounds) ) {
			return (fromNodeBounds.getMinX() < toNodeBounds.getMinX() ? resultForceForCrossing(fromNodeBounds, toNodeBounds) : -resultForceForCrossing(fromNodeBounds, toNodeBounds));
		}		
		
		//3. Corner neighbour situation => the rectangles are separated by the distance between them
		//the sign of the result depends on which rectangle lies further left
		Point2D.Double point = getDistance(fromNodeBounds, toNodeBounds);			
		// The sign convention here is the opposite of the crossing case.
		return (fromNodeBounds.getMinX() < toNodeBounds.getMinX()) ? -cornerNeighbour(fromNodeBounds, toNodeBounds, point.x, point.y)
																   : cornerNeighbour(fromNodeBounds, toNodeBounds, point.x, point.y);		
	}
	
	private static double signum(double x, double y) {
		return (x < y) ? -1.0 : 1.0;
	}
	
	public static Force getForce(GraphNode fromNode, GraphNode toNode) {
		force.setF(0.0, 0.0);
		Rectangle fromNodeBounds = fromNode.getBounds();
		Rectangle toNodeBounds = toNode.getBounds();
		
		// Swaps x with y and width with height, so the y component reuses the x-oriented formulas.
		reversedFromNodeBounds.setBounds(fromNodeBounds.y, fromNodeBounds.x, fromNodeBounds.height, fromNodeBounds.width);
		reversedToNodeBounds.setBounds(toNodeBounds.y, toNodeBounds.x, toNodeBounds.height, toNodeBounds.width);
		
		// Uses squared distance between top-left corners plus 100. Beyond 250000 (a separation of
		// about 500) the force is zero.
		double len = 100.0 + Math.pow(fromNodeBounds.x - toNodeBounds.x, 2) + Math.pow(fromNodeBounds.y - toNodeBounds.y, 2);
		
		double maxDistatance = 250000.0;
		if ( len > maxDistatance )
		{			
			//add zero force
			return force;
		}
		
		// The fx and fy signs depend only on the order of the corner coordinates, and equal
		// coordinates count as +1.
		double fx = signum(fromNodeBounds.x, toNodeBounds.x) * getForceValue(fromNodeBounds, toNodeBounds);
		double fy = signum(fromNodeBounds.y, toNodeBounds.y) * getForceValue(reversedFromNodeBounds, reversedToNodeBounds);		
		force.setF(fx, fy);
		return force;	
	}
}
