package solvitix.modules.schema.lib.erd;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import javax.swing.Icon;

import torn.schema.Element;
import torn.schema.Schema;
import torn.schema.SchemaException;
import torn.schema.SymbolLibrary;
import torn.schema.anchor.AnchoringPolicy;
import torn.schema.anchor.ArrowAnchor;
import torn.schema.util.SchemaUtils;

/**
 * Arrow end of a connection. The red variant is saved as "LinkAnchor", one that may dock to a
 * virtual table as "StdVirtualAnchor", and every other one as "StdAnchor".
 */
public class ERDAnchor extends ArrowAnchor implements ERDConstants
   {
	private final boolean red;

	public final String getElementClass()
	   {
		return red ? "LinkAnchor" : getPolicy() == ERDLibrary.stdOrVirtualPolicy ? "StdVirtualAnchor" : "StdAnchor";
	   }

	public Icon getIcon()
	   {
		return null;
	   }

	public ERDAnchor(SymbolLibrary library, Schema schema, AnchoringPolicy policy, boolean red) throws SchemaException
	   {
		super(library, schema, policy);
		this.red = red;
	   }

	/**
	 * Gets the angle of the line needed for arrow.
	 */
	private static double getAngle(double x, double y)
	   {
		// Angle 0 points up (negative y) and PI points down; the angle grows clockwise in screen
		// coordinates.
		if (x == 0) return y > 0 ? Math.PI : 0;
		return Math.PI / 2 + Math.atan(y / x) + (x < 0 ? Math.PI : 0);
	   }

	protected final Color getArrowColor() throws SchemaException
	   {
		return isHighlighted() ? SchemaUtils.getFocusedColor(schema) : red ? Color.red : SchemaUtils.getForegroundColor(schema);
	   }

	/**
	 * Moves the anchor with the resized element and gradually turns the arrow towards the new start point.
	 */
	public final void resized(Rectangle rect, int handle)
	   {
		Point2D p1 = getStartPoint();
		Double storedAngle = getAngle();
		double angle = storedAngle != null ? storedAngle.doubleValue() : 0;

		// Calculate new arrow bounds
		Point2D p2 = toStartPoint(rect, angle);

		// Calculate correction of angle between two points
		double angle2 = getAngle(p2.getX() - p1.getX(), p2.getY() - p1.getY());
		// Brings angle2 within PI of the current angle, so averaging turns the arrow the short way
		// round.
		if (angle2 - angle > Math.PI) angle2 -= 2 * Math.PI;
		if (angle - angle2 > Math.PI) angle2 += 2 * Math.PI;

		// Set new angle
		angle = (19 * angle + angle2) / 20;
		// Wraps the result back into [0, 2*PI).
		if (angle < 0) angle += 2 * Math.PI;
		if (angle >= 2 * Math.PI) angle -= 2 * Math.PI;
		updateAll(getPolicy().dock(schema, getDock(), p2), p2, new Double(angle));
	   }

	/** Removes the owning connection together with the anchor. */
	protected void close()
	   {
		Element parentElement = parent;
		if (parentElement instanceof AbstractConnection) schema.removeElement(parentElement);
	   }
   }
