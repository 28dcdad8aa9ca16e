/*
 * Draws an anchor as its library arrow's shape, or a small circle when no arrow is set, moved so
 * that the arrow's tip lies on the start point and turned by the angle. The same transform from
 * tip and angle gives the component bounds, the painted shape and the hit area. The component is
 * placed where bounds says and paints the shape relative to its own corner, and a move handle
 * frame lets the user drag it.
 */
package torn.schema.anchor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

import torn.schema.Element;
import torn.schema.Schema;
import torn.schema.SchemaException;
import torn.schema.SymbolLibrary;
import torn.schema.parts.HandleFrame;
import torn.schema.util.PropertyHandlers;
import torn.schema.util.Resizeable;
import torn.schema.util.SchemaUtils;

/**
 * An anchor drawn as an arrow with its tip at the start point, turned by the angle. The user drags
 * it; the subclass decides in resized() where it goes.
 */
public abstract class ArrowAnchor extends AbstractAnchor implements Resizeable {

    static {
        registerProperty("arrow", PropertyHandlers.resourcePropertyHandler, ArrowAnchor.class, true);
    }

    /**
     * The circle of radius 3 drawn around the tip when no arrow is set.
     */
    private static final Shape FREE = new Ellipse2D.Double(-3, -3, 6, 6);
    /**
     * Stroked at width 6, the outline widens the clickable area by 3 pixels on each side of the
     * shape.
     */
    private static final BasicStroke HIT = new BasicStroke(6.0f);

    /** The element the anchor belongs to, such as its connection. */
    public Element parent = null;

    private Arrow arrow = null;

    protected ArrowAnchor(SymbolLibrary library, Schema schema, AnchoringPolicy policy) throws SchemaException {
        super(library, schema, policy);
        control.add(new HandleFrame(control, this, HandleFrame.MOVE));
        updateComponent();
    }

    public int getPreferredLayer() {
        return 17;
    }

    public Arrow getArrow() {
        return arrow;
    }

    public void setArrow(Arrow value) {
        if (isReadonly() || value == arrow) return;
        arrow = value;
        updateComponent();
        firePropertyChanged("arrow");
    }

    protected Color getArrowColor() throws SchemaException {
        return isHighlighted() ? SchemaUtils.getFocusedColor(schema) : SchemaUtils.getForegroundColor(schema);
    }

    private double angle() {
        Double angle = getAngle();
        return angle != null ? angle.doubleValue() : 0.0;
    }

    /** Places the arrow (its tip at the origin of its shape's axis) at the tip, turned by angle. */
    private AffineTransform transform(Point2D tip, double angle) {
        AffineTransform t = AffineTransform.getTranslateInstance(tip.getX(), tip.getY());
        t.rotate(angle);
        // Shifting by minus start brings the shape's tip at (0, start) to the origin, which the
        // earlier steps put at the tip and turned.
        if (arrow != null) t.translate(0, -arrow.getStart());
        return t;
    }

    private Rectangle bounds(Point2D tip, double angle) {
        Rectangle bounds = transform(tip, angle).createTransformedShape(arrow != null ? arrow.getShape() : FREE).getBounds();
        bounds.grow(2, 2);
        return bounds;
    }

    /** Where a connection line joins the arrow. */
    public Point2D getEndPoint() {
        Point2D tip = getStartPoint();
        int length = arrow != null ? arrow.getEnd() - arrow.getStart() : 0;
        double angle = angle();
        // The shape points towards negative y, so the line end lies along positive y before
        // turning; with start 2 and end 10 the end point is 8 below the tip at angle 0 and 8 to
        // its left at angle π/2.
        return new Point2D.Double(tip.getX() - length * Math.sin(angle), tip.getY() + length * Math.cos(angle));
    }

    /** The tip of an arrow turned by the angle whose component has the bounds. */
    protected Point2D toStartPoint(Rectangle bounds, double angle) {
        // Bounds for a tip at the origin give the offset from the tip to the component's corner;
        // subtracting it from the given corner recovers the tip for the same angle and arrow.
        Rectangle origin = bounds(new Point2D.Double(), angle);
        return new Point2D.Double(bounds.x - origin.x, bounds.y - origin.y);
    }

    protected void updateComponent() {
        control.setBounds(bounds(getStartPoint(), angle()));
        control.repaint();
    }

    protected JComponent createWrappedComponent() {
        return new JComponent() {
            private Shape placed(boolean hit) {
                // Hit tests use the arrow's activate shape when it has one; painting uses the
                // plain shape.
                Shape shape = arrow == null ? FREE : hit && arrow.getActivateShape() != null ? arrow.getActivateShape() : arrow.getShape();
                // The component's own location is subtracted so that the shape, placed in schema
                // coordinates, lands in the component's coordinates.
                AffineTransform t = AffineTransform.getTranslateInstance(-getX(), -getY());
                t.concatenate(transform(getStartPoint(), angle()));
                return t.createTransformedShape(shape);
            }

            protected void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D)g;
                try {
                    g2.setColor(getArrowColor());
                } catch (SchemaException e) {
                    // When the colour cannot be had, the error is reported to the schema and
                    // nothing is painted.
                    schema.notifyError(e);
                    return;
                }
                Shape shape = placed(false);
                g2.setStroke(SchemaUtils.defaultStroke);
                g2.fill(shape);
                g2.draw(shape);
            }

            public boolean contains(int x, int y) {
                Shape shape = placed(true);
                return shape.contains(x, y) || HIT.createStrokedShape(shape).contains(x, y);
            }
        };
    }
}
