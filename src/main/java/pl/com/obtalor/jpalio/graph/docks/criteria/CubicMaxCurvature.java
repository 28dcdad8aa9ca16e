/*
 * Finds the signed curvature of largest magnitude on a cubic Bézier, checked only at candidate
 * parameters. The curve is rewritten in power form a·t³+b·t²+c·t+d per axis; the candidates are
 * the t in [0,1] where x′ or y′ is zero plus those from CubicCurveExtreme, and the curvature
 * formula is evaluated at each.
 */
package pl.com.obtalor.jpalio.graph.docks.criteria;

import java.awt.geom.CubicCurve2D;
import java.awt.geom.Point2D;
import java.util.HashSet;
import java.util.Set;

import pl.com.obtalor.jpalio.graph.docks.CubicCurveExtreme;

public class CubicMaxCurvature
{

	 private CubicMaxCurvature(){}

	 /**
	  * Given 3a and 2b it yields 6a·t+2b, the second derivative of the cubic.
	  */
	 public static double secondDerivativeValue(double a, double b, double t)
	 {
		  double ax = 2*a;
		  return ax * t + b;
	 }

	 public static double firstDerivativeValue(double a, double b, double c, double point)
	 {
		  return a * point * point + b * point + c;
	 }

	 /**
	  * Roots in [0,1] of 3a·t²+2b·t+c. With a zero, the divisions give infinite or NaN values,
	  * which the range checks drop, so the set is empty.
	  */
	 public static Set<Double> searchCubicExtreme(double a, double b, double c)
	 {
		 Set<Double> t = new HashSet<Double>();

		 double A = 3 * a;
		 double B = 2 * b;
		 double delta = B*B - 4*A*c;
		 
		 if(delta > 0)
		 {
			 double t1 = (-B - Math.sqrt(delta)) / (2 * A);
			 double t2 = (-B + Math.sqrt(delta)) / (2 * A);

			 if(t1>=0 && t1<=1) t.add(t1);
			 if(t2>=0 && t2<=1) t.add(t2);
		 }
		 else if(delta == 0)
		 {
			double t1 = -B / (2 * A);

			if(t1>=0 && t1<=1) t.add(t1);
		 }


		 return t;
	 }

	 public static double curvatureInPointValue(double ax, double bx, double cx, double ay, double by, double cy,
												double t)
	 {
		 double ybis = secondDerivativeValue(3 * ay, 2 * by, t);
		 double xbis = secondDerivativeValue(3 * ax, 2 * bx, t);
		 double xprim = firstDerivativeValue(3 * ax, 2 * bx, cx, t);
		 double yprim = firstDerivativeValue(3 * ay, 2 * by, cy, t);
		 
		 // Signed curvature (x′y″ − x″y′)/(x′²+y′²)^1.5; positive and negative values turn
		 // opposite ways.
		 return (ybis * xprim - xbis * yprim) / (Math.pow(xprim * xprim + yprim * yprim, 1.5));
	 }

	 public static double maxCurvature(CubicCurve2D.Double cubic)
	 {
		 Set<Double> t = new HashSet<Double>();
		 double curvature;
		 double maxCurvature = 0.;

		 Point2D.Double a = (Point2D.Double)cubic.getP1();
		 Point2D.Double b = (Point2D.Double)cubic.getCtrlP1();
		 Point2D.Double c = (Point2D.Double)cubic.getCtrlP2();
		 Point2D.Double d = (Point2D.Double)cubic.getP2();

		 double ax = -a.x + 3 * b.x - 3 * c.x + d.x;
		 double ay = -a.y + 3 * b.y - 3 * c.y + d.y;
		 double bx = 3 * a.x - 6 * b.x + 3 * c.x;
		 double by = 3 * a.y - 6 * b.y + 3 * c.y;
		 double cx = -3 * a.x + 3 * b.x;
		 double cy = -3 * a.y + 3 * b.y;

		 t.addAll(searchCubicExtreme(ax, bx, cx));
		 t.addAll(searchCubicExtreme(ay, by, cy));
		 t.addAll(CubicCurveExtreme.suspectedToBeExtremum(cubic));

		 for(Double i:t)
		 {
			 curvature = curvatureInPointValue(ax, bx, cx, ay, by, cy, i);

			 // Keeps the sign of the value with the largest magnitude; with no candidates 0 is
			 // returned.
			 if(Math.abs(curvature) > Math.abs(maxCurvature))
			 {
				 maxCurvature = curvature;
			 }
		 }

		 return maxCurvature;
	 }
}
