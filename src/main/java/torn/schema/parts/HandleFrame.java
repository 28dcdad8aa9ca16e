/*
 * Lays a transparent frame over an element's component that turns mouse drags into new bounds for
 * a Resizeable owner. A press activates the element, then picks the resize handle under the mouse,
 * or moving when none is hit and moving is allowed; each drag computes bounds from the bounds and
 * point saved at the press and hands them to the owner. The frame keeps the control's size through
 * a component listener. Handles are drawn and hit only while the owner is the schema's active
 * element.
 */
package torn.schema.parts;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import torn.schema.Element;
import torn.schema.SchemaException;
import torn.schema.util.Resizeable;
import torn.schema.util.SchemaUtils;

/**
 * Covers the component of an element and lets the user move it, or resize it by the handles at
 * its corners and edges, telling the element the new bounds. The handles given are a sum of the
 * constants below; resize handles show while the element is active.
 */
public class HandleFrame extends JComponent {

    /**
     * Single-bit flags, so a frame's handle set is their sum; e.g. NORTH_WEST + SOUTH_EAST + MOVE
     * = 4368 allows two corners and moving.
     */
    public static final int NORTH_WEST = 16;
    public static final int NORTH = 32;
    public static final int NORTH_EAST = 64;
    public static final int EAST = 128;
    public static final int SOUTH_EAST = 256;
    public static final int SOUTH = 512;
    public static final int SOUTH_WEST = 1024;
    public static final int WEST = 2048;
    public static final int MOVE = 4096;

    /**
     * The order in which handles are hit-tested and painted; where two handle squares overlap, the
     * first one listed wins.
     */
    private static final int[] RESIZE = {NORTH_WEST, NORTH, NORTH_EAST, EAST, SOUTH_EAST, SOUTH, SOUTH_WEST, WEST};
    /**
     * Half the side of a handle square; each square spans 2 * SIZE + 1 = 7 pixels, the same area
     * handleAt treats as a hit.
     */
    private static final int SIZE = 3;

    private final JComponent control;
    private final Resizeable owner;
    private final int handles;
    /**
     * The handle being dragged, or 0 when no drag is under way; it is reset on release, which
     * stops further drags.
     */
    private int handle = 0;
    private Rectangle startBounds;
    private Point startPoint;

    public HandleFrame(final JComponent control, Resizeable owner, int handles) {
        this.control = control;
        this.owner = owner;
        this.handles = handles;
        setSize(control.getSize());
        // Only the size is followed here; the frame's location is set elsewhere.
        control.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                setSize(control.getSize());
            }
        });
        MouseAdapter mouse = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // Activating first means that, when activation takes effect, handleAt below
                // already sees the element as active, so a single press on an inactive element can
                // grab a resize handle.
                if (HandleFrame.this.owner instanceof Element) ((Element)HandleFrame.this.owner).getSchema().activateElement((Element)HandleFrame.this.owner);
                // Gives the parent keyboard focus so its key listeners get the following key
                // presses.
                if (control.getParent() != null) control.getParent().requestFocusInWindow();
                handle = handleAt(e.getX(), e.getY());
                if (handle == 0 && (HandleFrame.this.handles & MOVE) != 0) handle = MOVE;
                startBounds = control.getBounds();
                // The press point is kept in parent coordinates because the frame moves with the
                // element during a drag, so frame-local points would shift under the mouse.
                startPoint = parentPoint(e);
            }

            public void mouseDragged(MouseEvent e) {
                if (handle == 0 || startPoint == null) return;
                Point p = parentPoint(e);
                // Bounds come from the saved start and the total offset, not from the last step,
                // so repeated drag events do not pile up rounding or lost moves.
                HandleFrame.this.owner.resized(bounds(startBounds, handle, p.x - startPoint.x, p.y - startPoint.y), handle);
            }

            public void mouseReleased(MouseEvent e) {
                handle = 0;
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    private Point parentPoint(MouseEvent e) {
        return control.getParent() == null ? e.getPoint() : SwingUtilities.convertPoint(this, e.getPoint(), control.getParent());
    }

    /** The bounds that dragging the handle by (dx, dy) gives. */
    static Rectangle bounds(Rectangle start, int handle, int dx, int dy) {
        Rectangle r = new Rectangle(start);
        // MOVE only shifts the rectangle; any other value changes the edges its bits name.
        // Example: start (0,0,100,50), SOUTH_EAST, dx 10, dy 5 gives (0,0,110,55); NORTH_WEST with
        // the same offset gives (10,5,90,45), keeping the right and bottom edges fixed.
        if (handle == MOVE) {
            r.translate(dx, dy);
            return r;
        }
        if ((handle & (NORTH_WEST | WEST | SOUTH_WEST)) != 0) {
            r.x += dx;
            r.width -= dx;
        }
        if ((handle & (NORTH_EAST | EAST | SOUTH_EAST)) != 0) r.width += dx;
        if ((handle & (NORTH_WEST | NORTH | NORTH_EAST)) != 0) {
            r.y += dy;
            r.height -= dy;
        }
        if ((handle & (SOUTH_WEST | SOUTH | SOUTH_EAST)) != 0) r.height += dy;
        return r;
    }

    private boolean isActive() {
        return owner instanceof Element && ((Element)owner).getSchema().getActiveElement() == owner;
    }

    private Point position(int handle) {
        // Handle centres sit SIZE pixels in from the edges; e.g. for a frame 40x20, NORTH_EAST is
        // at (36,3) and SOUTH is at (20,16).
        int w = getWidth() - 1 - SIZE, h = getHeight() - 1 - SIZE;
        switch (handle) {
            case NORTH_WEST: return new Point(SIZE, SIZE);
            case NORTH: return new Point(getWidth() / 2, SIZE);
            case NORTH_EAST: return new Point(w, SIZE);
            case EAST: return new Point(w, getHeight() / 2);
            case SOUTH_EAST: return new Point(w, h);
            case SOUTH: return new Point(getWidth() / 2, h);
            case SOUTH_WEST: return new Point(SIZE, h);
            default: return new Point(SIZE, getHeight() / 2);
        }
    }

    private int handleAt(int x, int y) {
        if (!isActive()) return 0;
        for (int h : RESIZE) {
            if ((handles & h) == 0) continue;
            Point p = position(h);
            // A hit is a point within SIZE pixels of the centre on both axes, which is exactly the
            // painted square.
            if (Math.abs(x - p.x) <= SIZE && Math.abs(y - p.y) <= SIZE) return h;
        }
        return 0;
    }

    public boolean contains(int x, int y) {
        // Handle squares count as inside even where the control's own shape does not reach, so
        // corner handles stay grabbable.
        return control.contains(x, y) || handleAt(x, y) != 0;
    }

    protected void paintComponent(Graphics g) {
        if (!isActive()) return;
        try {
            // If the focus colour cannot be read, the handles are not painted at all.
            g.setColor(SchemaUtils.getFocusedColor(((Element)owner).getSchema()));
        } catch (SchemaException e) {
            return;
        }
        for (int h : RESIZE) {
            if ((handles & h) == 0) continue;
            Point p = position(h);
            g.fillRect(p.x - SIZE, p.y - SIZE, 2 * SIZE + 1, 2 * SIZE + 1);
        }
    }
}
