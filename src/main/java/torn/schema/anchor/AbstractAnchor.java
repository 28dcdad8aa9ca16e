/*
 * Keeps an anchor's place as three stored properties, dock, startPoint and angle, and moves them
 * together through updateAll, which swaps the dock's listener, refreshes the component, tells the
 * anchorable listeners and fires a property change for each value that differs. While isChanging()
 * holds, the setters only store values and fire nothing. A dock that moves by itself triggers the
 * same refresh through dockListener, and targetListener frees the anchor at the dock's last point
 * and angle when the dock's owner leaves the schema.
 */
package torn.schema.anchor;

import java.awt.geom.Point2D;
import java.text.ParseException;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.schema.Element;
import torn.schema.PropertyHandler;
import torn.schema.ReferenceTranslator;
import torn.schema.Schema;
import torn.schema.SchemaException;
import torn.schema.SymbolLibrary;
import torn.schema.event.SchemaListener;
import torn.schema.util.InteractionMode;
import torn.schema.util.PropertyHandlers;
import torn.schema.util.StandardElement;

/**
 * An anchor: free at its start point and angle, or docked to a target, whose dock it then follows.
 * Its policy decides where it docks. It tells its listeners whenever it moves, docks or undocks,
 * and undocks when its target leaves the schema.
 */
public abstract class AbstractAnchor extends StandardElement implements Anchorable {

    /** A dock as "TARGET DOCK": the target's reference, then the dock as its target formats it. */
    private static final PropertyHandler dockPropertyHandler = new PropertyHandler() {
        public Object parse(ReferenceTranslator libraries, ReferenceTranslator elements, String value) throws ParseException {
            // The text before the first space is looked up as the target's reference and the rest
            // goes to that target's dock format handler; with no space or no target behind the
            // reference, a ParseException at offset 0 is thrown.
            int space = value.indexOf(' ');
            Object target = space < 0 ? null : elements.getObject(value.substring(0, space));
            if (!(target instanceof AnchorTarget)) throw new ParseException("No anchor target in " + value, 0);
            try {
                // Any failure of the target's handler, including a result that is not a Dock,
                // becomes a ParseException at the offset after the space.
                return (Dock)((AnchorTarget)target).getDockFormatHandler().parse(value.substring(space + 1));
            } catch (Exception e) {
                throw new ParseException("Bad dock " + value, space + 1);
            }
        }

        public String format(ReferenceTranslator libraries, ReferenceTranslator elements, Object object) {
            Dock dock = (Dock)object;
            return elements.getReference(dock.getOwner()) + ' ' + dock.getOwner().getDockFormatHandler().format(dock);
        }
    };

    static {
        registerProperty("startPoint", PropertyHandlers.point2DPropertyHandler, AbstractAnchor.class, false);
        registerProperty("angle", PropertyHandlers.doublePropertyHandler, AbstractAnchor.class, false);
        registerProperty("dock", dockPropertyHandler, AbstractAnchor.class, false);
    }

    private final AnchoringPolicy policy;
    private Dock dock = null;
    private Point2D startPoint = new Point2D.Double();
    /**
     * Kept as the free angle; a docked anchor reports its dock's angle instead.
     */
    private Double angle = Double.valueOf(0.0);
    private final List<AnchorableListener> anchorableListeners = new CopyOnWriteArrayList<>();

    private final ChangeListener dockListener = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            // A dock move during a change of several properties is skipped here; otherwise only
            // the component and the anchorable listeners hear of it, and no property change is
            // fired.
            if (!isChanging()) moved();
        }
    };

    private final SchemaListener targetListener = new SchemaListener() {
        public void elementRemoved(Schema schema, Element element) {
            // The anchor takes the dock's last point and angle as its free values, so it stays in
            // place after undocking.
            if (dock != null && dock.getOwner() == element) updateAll(null, dock.getPoint(), Double.valueOf(dock.getAngle()));
        }

        public void elementAdded(Schema schema, Element element) {
        }

        public void focusChanged(Schema schema) {
        }

        public void selectionChanged(Schema schema, Element element) {
        }

        public void interactionModeChanged(Schema schema, InteractionMode before, InteractionMode now) {
        }
    };

    protected AbstractAnchor(SymbolLibrary library, Schema schema, AnchoringPolicy policy) throws SchemaException {
        super(library, schema);
        this.policy = policy;
        schema.addSchemaListener(targetListener);
    }

    public AnchoringPolicy getPolicy() {
        return policy;
    }

    public Dock getDock() {
        return dock;
    }

    public void setDock(Dock value) {
        // While changing, only the dock and its listener are swapped, and no event is fired.
        if (isChanging()) attach(value);
        else updateAll(value, getStartPoint(), angle);
    }

    /** The tip of the anchor: the dock's point when docked. */
    public Point2D getStartPoint() {
        return dock != null ? dock.getPoint() : startPoint;
    }

    public void setStartPoint(Point2D value) {
        if (isChanging()) startPoint = value;
        else updateAll(dock, value, angle);
    }

    /** The direction of the anchor: the dock's angle when docked. */
    public Double getAngle() {
        return dock != null ? Double.valueOf(dock.getAngle()) : angle;
    }

    public void setAngle(Double value) {
        if (isChanging()) angle = value;
        else updateAll(dock, startPoint, value);
    }

    /** Docks where the policy lets the anchor dock at its start point. */
    public void tryDock() {
        // The policy may return the current dock moved, a new dock or null; the stored free angle
        // is passed on, not the dock's.
        updateAll(policy.dock(schema, dock, getStartPoint()), getStartPoint(), angle);
    }

    private void attach(Dock value) {
        // Attaching the same dock again keeps its listener; a replaced dock loses the listener and
        // is disposed.
        if (value == dock) return;
        if (dock != null) {
            dock.removeChangeListener(dockListener);
            dock.dispose();
        }
        dock = value;
        if (dock != null) dock.addChangeListener(dockListener);
    }

    /** Sets the dock, the start point and the angle together. */
    protected void updateAll(Dock dock, Point2D startPoint, Double angle) {
        if (isReadonly()) return;
        // Changes are measured before attach and the assignments overwrite the old values; the
        // dock is compared by identity, points and angles by equals.
        boolean dockChanged = dock != this.dock;
        boolean startChanged = !Objects.equals(startPoint, this.startPoint);
        boolean angleChanged = !Objects.equals(angle, this.angle);
        attach(dock);
        this.startPoint = startPoint;
        this.angle = angle;
        // The new values are stored even when nothing differs, and then no event is fired.
        if (!dockChanged && !startChanged && !angleChanged) return;
        moved();
        if (dockChanged) firePropertyChanged("dock");
        if (startChanged) firePropertyChanged("startPoint");
        if (angleChanged) firePropertyChanged("angle");
    }

    private void moved() {
        updateComponent();
        EventObject event = new EventObject(this);
        // The copy-on-write list lets a listener remove itself during this loop.
        for (AnchorableListener l : anchorableListeners) l.anchorableChange(event);
    }

    /** Places the component where the anchor now is. */
    protected abstract void updateComponent();

    public void addAnchorableListener(AnchorableListener listener) {
        anchorableListeners.add(listener);
    }

    public void removeAnchorableListener(AnchorableListener listener) {
        anchorableListeners.remove(listener);
    }

    public void validateProperties() throws SchemaException {
        updateComponent();
        super.validateProperties();
    }

    public void dispose() {
        schema.removeSchemaListener(targetListener);
        attach(null);
        anchorableListeners.clear();
        super.dispose();
    }
}
