package torn.schema.anchor;

import java.awt.geom.Point2D;

import javax.swing.event.ChangeListener;

import torn.util.Disposable;

/**
 * A place on the border of an anchor target: a point and the angle an arrow enters there. It
 * follows its target and tells its listeners when it moves.
 */
public interface Dock extends Disposable {

    /**
     * The target the dock lies on.
     */
    AnchorTarget getOwner();

    Point2D getPoint();

    /** The direction into the target; 0 points up, angles grow clockwise. */
    double getAngle();

    /** Moves the dock to the place of the border nearest to the point. */
    void move(Point2D point);

    /**
     * Listeners are told each time the dock moves.
     */
    void addChangeListener(ChangeListener listener);

    void removeChangeListener(ChangeListener listener);
}
