/*
 * Holds a pair of double coordinates with vector arithmetic; sub, add, mul and div each build a
 * new Vector2D and leave both operands unchanged, since no method assigns the fields after
 * construction.
 */
package pl.com.obtalor.jpalio.graph.annealing.impl;

import java.util.Vector;

public class Vector2D
{
private double x,y;

    /**
     * Leaves both coordinates at 0.0.
     */
    public Vector2D()
    {
    }

    public Vector2D (double x,double y)
    {
        this.x = x;
        this.y = y;
    }

    public Vector2D (Vector2D vektor)
    {
        this.x = vektor.getX();
        this.y = vektor.getY();
    }

    public double getX()
    {
        return this.x;
    }

    public double getY()
    {
        return this.y;
    }

    public Vector2D sub (Vector2D vektor)
    {
        return new Vector2D (this.x-vektor.getX(),this.y-vektor.getY());
    }

    public Vector2D mul (double factor)
    {
        return new Vector2D(this.x*factor,this.y*factor);
    }
    public Vector2D div (double divisor)
    {
        return new Vector2D(this.x/divisor,this.y/divisor);
    }

    /**
     * Takes the square root of x squared plus y squared, so (3,4) gives 5.
     */
    public double norm ()
    {
        double norm =  Math.pow(this.x,2)+Math.pow(this.y,2);
        norm = Math.pow(norm,0.5);
        return norm;
    }

    /**
     * Adds pi to the arctangent of the slope from vek2 to vek1, so the result lies between pi/2
     * and 3pi/2, and opposite directions match: differences (1,1) and (-1,-1) both give 5pi/4.
     */
    public static double angle(Vector2D vek1,Vector2D vek2)
    {
      double xSub = vek1.getX() - vek2.getX();
      double ySub = vek1.getY() - vek2.getY();
      return Math.atan(ySub / xSub) + Math.PI;
    }


    public Vector2D add(Vector2D wektor) {
        return new Vector2D(this.x + wektor.getX(), this.y + wektor.getY());
    }

    public String toStrintg() {
        return "x = " + this.x + " y=" + this.y;
    }

  /**
   * Boxes x then y into a raw java.util.Vector of two Double elements.
   */
  public Vector getValue() {
    Vector resultVector = new Vector();
    resultVector.add(Double.valueOf(x));
    resultVector.add(Double.valueOf(y));
    return resultVector;
  }

}
