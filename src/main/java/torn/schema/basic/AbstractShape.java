package torn.schema.basic;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

import torn.schema.Schema;
import torn.schema.SchemaException;
import torn.schema.SymbolLibrary;
import torn.schema.util.SchemaUtils;
import torn.schema.util.StandardElement;

/**
 * An element drawn as a shape (in schema coordinates) with a stroke; its component covers the
 * shape and a margin around it, and takes the mouse on the shape's line or inside a rectangle.
 */
public abstract class AbstractShape extends StandardElement {

    /**
     * Room around the shape, so the stroke and the 3-pixel hit band stay inside the component.
     */
    private static final int MARGIN = 3;
    private static final BasicStroke HIT = new BasicStroke(6.0f);

    /**
     * An empty rectangle until a subclass calls setShape; the component bounds are only set from
     * there.
     */
    private Shape shape = new Rectangle();
    private Stroke stroke = SchemaUtils.defaultStroke;

    protected AbstractShape(SymbolLibrary library, Schema schema) throws SchemaException {
        super(library, schema);
    }

    protected void setShape(Shape shape) {
        this.shape = shape;
        // Example: a shape spanning (10, 10) to (50, 30) gives a component at (7, 7) of size 46 by
        // 26.
        Rectangle bounds = shape.getBounds();
        bounds.grow(MARGIN, MARGIN);
        control.setBounds(bounds);
        control.repaint();
    }

    protected void setStroke(Stroke stroke) {
        this.stroke = stroke;
        control.repaint();
    }

    /** The shape that component bounds give, or the place inside the component of a part of the shape. */
    protected Rectangle boundsToShapeBounds(Rectangle bounds) {
        // Undoes setShape's margin: component bounds (7, 7, 46, 26) give shape bounds (10, 10, 40,
        // 20).
        return new Rectangle(bounds.x + MARGIN, bounds.y + MARGIN, bounds.width - 2 * MARGIN, bounds.height - 2 * MARGIN);
    }

    protected final JComponent createWrappedComponent() {
        return new JComponent() {
            protected void paintComponent(Graphics g) {
                // A copy, so the translation and stroke don't carry into other painting.
                Graphics2D g2 = (Graphics2D)g.create();
                try {
                    g2.setColor(isHighlighted() ? SchemaUtils.getFocusedColor(schema) : SchemaUtils.getForegroundColor(schema));
                    // The shape is in schema coordinates; shifting by the component's location
                    // draws it in place.
                    g2.translate(-getX(), -getY());
                    g2.setStroke(stroke);
                    g2.draw(shape);
                } catch (SchemaException e) {
                    schema.notifyError(e);
                } finally {
                    g2.dispose();
                }
            }

            public boolean contains(int x, int y) {
                // Back to schema coordinates to test against the shape.
                double px = x + getX(), py = y + getY();
                // Rectangles also take presses inside; other shapes only within 3 pixels of their
                // line.
                return (shape instanceof Rectangle2D && shape.contains(px, py)) || HIT.createStrokedShape(shape).contains(px, py);
            }
        };
    }
}
