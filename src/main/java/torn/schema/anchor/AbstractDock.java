/*
 * Holds a dock's owner, point and angle, and tells its change listeners whenever a subclass moves
 * it through set. Listeners are called in the order they were added from a copy-on-write list, so
 * one may remove itself while notified; dispose drops them all.
 */
package torn.schema.anchor;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class AbstractDock implements Dock {

    private final AnchorTarget owner;
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
    private Point2D point;
    private double angle;

    protected AbstractDock(AnchorTarget owner, Point2D point, double angle) {
        this.owner = owner;
        this.point = point;
        // The point object is stored as given, so a later change to it moves the dock without any
        // event.
        this.angle = angle;
    }

    /** A dock placed by move(point). */
    protected AbstractDock(AnchorTarget owner, Point2D point) {
        this.owner = owner;
        move(point);
    }

    public AnchorTarget getOwner() {
        return owner;
    }

    public Point2D getPoint() {
        return point;
    }

    public double getAngle() {
        return angle;
    }

    protected void set(Point2D point, double angle) {
        this.point = point;
        this.angle = angle;
        // One event with the dock as its source is shared by every listener.
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener l : listeners) l.stateChanged(event);
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    public void dispose() {
        listeners.clear();
    }
}
