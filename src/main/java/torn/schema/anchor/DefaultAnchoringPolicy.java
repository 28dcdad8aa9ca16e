/*
 * Chooses the dock for a point: among the schema's elements that are anchor targets and instances
 * of one of the configured classes, it takes the last-added one whose component bounds, grown by
 * the tolerance, contain the point. A dock already on that element is moved instead of replaced,
 * and null means no target was hit.
 */
package torn.schema.anchor;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import torn.schema.Element;
import torn.schema.Schema;

/**
 * Docks to the topmost anchor target of the given classes whose component, widened by a few
 * pixels, holds the point.
 */
public class DefaultAnchoringPolicy implements AnchoringPolicy {

    /**
     * Example: a component at (10,10) sized 50x20 grows to (2,2) sized 66x36, so points from (2,2)
     * up to but not including (68,38) hit it.
     */
    private static final int TOLERANCE = 8;

    private final Class<?>[] targets;

    public DefaultAnchoringPolicy(Class<?>[] targets) {
        this.targets = targets;
    }

    private boolean accepts(Element element) {
        if (!(element instanceof AnchorTarget)) return false;
        for (Class<?> target : targets)
            if (target.isInstance(element)) return true;
        return false;
    }

    public Dock dock(Schema schema, Dock current, Point2D point) {
        List<Element> elements = new ArrayList<>(schema.getElements());
        // Searching a reversed copy lets later-added elements win where their bounds overlap, and
        // leaves the schema's collection untouched.
        Collections.reverse(elements);
        for (Element element : elements) {
            if (!accepts(element)) continue;
            Rectangle area = element.getComponent().getBounds();
            area.grow(TOLERANCE, TOLERANCE);
            if (!area.contains(point)) continue;
            // Moving the current dock, rather than asking for a new one, keeps its listeners while
            // the point stays on the same target.
            if (current != null && current.getOwner() == element) {
                current.move(point);
                return current;
            }
            return ((AnchorTarget)element).getDock(point);
        }
        return null;
    }
}
