/*
 * Accumulates a mutable 2D force vector through the add overloads, then rescales or reshapes it;
 * crucify turns the vector toward its stronger axis while keeping its length.
 */
package pl.com.obtalor.jpalio.graph;

public class Force {

	private double fx;
	private double fy;

	private static final double CRUCIFY_ACQUISITION_FACTOR = 0.1;

	public Force() {
		this.fx = 0.0;
		this.fy = 0.0;
	}

	public Force(double f_x, double f_y) {
		this.fx = f_x;
		this.fy = f_y;
	}

	public void setF(double f_x, double f_y) {
		fx = f_x;
		fy = f_y;
	}

	public void add(double f_x, double f_y) {
		fx += f_x;
		fy += f_y;
	}

	public void add(Force f) {
		fx += f.fx;
		fy += f.fy;
	}

	/**
	 * Adds a force of magnitude f along the direction of (dx, dy), which sets only the direction:
	 * f=2, dx=3, dy=4 adds (1.2, 1.6).
	 */
	public void add(double f, double dx, double dy) {
		double length = StrictMath.hypot(dx, dy);
		fx += f * dx / length;
		fy += f * dy / length;
	}

	public double getFx() {
		return fx;
	}

	public double getFy() {
		return fy;
	}

	public double getMagnitude() {
		return StrictMath.hypot(fx, fy);
	}

	public boolean isZero() {
		return fx == 0 && fy == 0;
	}

	public void normalize() {
		double magintude = StrictMath.hypot(fx, fy);
		fx /= magintude;
		fy /= magintude;
	}

	public void multiply(double multi) {
		fx *= multi;
		fy *= multi;
	}

	private static final double CRUCIFY_CUT_FACTOR = Math.sqrt(1.0
			- CRUCIFY_ACQUISITION_FACTOR);

	/**
	 * Moves a tenth of the weaker squared component into the stronger one, so the length is kept:
	 * (3, 4) becomes about (2.846, 4.111), still length 5. A vector with a zero component is left
	 * unchanged.
	 */
	public void crucify() {
		if (fx == 0 || fy == 0)
			return;
		final double squareFx = fx * fx;
		final double squareFy = fy * fy;

		if (squareFx > squareFy) {
			fx = Math.signum(fx)
					* Math.sqrt(squareFx + squareFy * CRUCIFY_ACQUISITION_FACTOR);
			fy *= CRUCIFY_CUT_FACTOR;
		} else {
			fx *= CRUCIFY_CUT_FACTOR;
			fy = Math.signum(fy)
					* Math.sqrt(squareFy + squareFx * CRUCIFY_ACQUISITION_FACTOR);
		}
	}

}
