/*
 * Mutable pair of x and y velocity components; both setV forms overwrite the two values together.
 */
package pl.com.obtalor.jpalio.graph;

public class Speed {

	private double vx;
	private double vy;

	public Speed(double v_x, double v_y) {
		this.vx = v_x;
		this.vy = v_y;
	}

	public void setV(double v_x, double v_y) {
		vx = v_x;
		vy = v_y;
	}

	public void setV(Speed v) {
		vx = v.vx;
		vy = v.vy;
	}

	public double getVx() {
		return vx;
	}

	public double getVy() {
		return vy;
	}
}
