/*
 * Shows a schema as a layered Swing pane: each added element's component goes into the element's
 * preferred layer, and element moves or resizes revalidate the pane so its preferred size follows
 * them. The schema keeps its own colour properties and listens to separate implementation
 * properties for the active template and antialiasing. While a template is active, mouse presses
 * and drag releases collect points until the template's count is reached, then the template is
 * instantiated and cleared. Activation, mode switches and element changes are sent to schema
 * listeners, and dispose releases the implementation listener and the elements.
 */
package torn.schema.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JLayeredPane;

import torn.schema.Element;
import torn.schema.Properties;
import torn.schema.Schema;
import torn.schema.SchemaException;
import torn.schema.SchemaProject;
import torn.schema.Template;
import torn.schema.event.PropertiesEvent;
import torn.schema.event.PropertiesListener;
import torn.schema.event.SchemaListener;
import torn.util.Disposable;

/**
 * A schema shown as a component: the elements' components lie in layers on it. Pressing the
 * mouse on free space places the active template of the project ("template" of the
 * implementation properties), after as many points as it takes, or else deactivates the active
 * element; the Delete key removes the active element. "antialiasing" of the implementation
 * properties switches smooth painting.
 */
public class DefaultSchema extends JLayeredPane implements Schema, Disposable {

    /** Handles the errors reported through notifyError. */
    public interface ErrorHandler {
        void handleError(Schema schema, SchemaException error);
    }

    /**
     * Names of the colour properties the constructor creates on the schema's own properties;
     * package-visible for use within this package.
     */
    static final String BACKGROUND = "background";
    static final String FOREGROUND = "foreground";
    static final String FOCUSED = "focused";
    /**
     * These two keys are read from the implementation properties, not from the schema's own.
     */
    private static final String TEMPLATE = "template";
    private static final String ANTIALIASING = "antialiasing";
    /**
     * Empty space added to the right of and below the elements in the preferred size.
     */
    private static final int MARGIN = 64;

    private final SchemaProject project;
    private final Properties implementationProperties;
    private final DefaultProperties properties = new DefaultProperties(this);
    /**
     * Copy-on-write, so listeners and disposal can change the list while it is being walked; order
     * is the order of addition.
     */
    private final List<Element> elements = new CopyOnWriteArrayList<>();
    private final List<SchemaListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Points collected so far for the active template; cleared when the template or the
     * interaction mode changes, so a half-placed template never completes later.
     */
    private final List<Point> outline = new ArrayList<>();
    private Element activeElement = null;
    private InteractionMode interactionMode = InteractionMode.NORMAL;
    private ErrorHandler errorHandler = null;

    /**
     * Revalidating on every element move or resize lets the preferred size, and any enclosing
     * scroll pane, follow the elements.
     */
    private final ComponentListener resizer = new ComponentAdapter() {
        public void componentMoved(ComponentEvent e) {
            revalidate();
        }

        public void componentResized(ComponentEvent e) {
            revalidate();
        }
    };

    private final PropertiesListener implementationListener = new PropertiesListener() {
        public void propertyChanged(PropertiesEvent e) {
            // A new or cleared template drops the points collected for the old one and shows a
            // crosshair only while a template is active; any other change, such as antialiasing,
            // just repaints.
            if (TEMPLATE.equals(e.getProperty())) {
                outline.clear();
                setCursor(Cursor.getPredefinedCursor(activeTemplate() != null ? Cursor.CROSSHAIR_CURSOR : Cursor.DEFAULT_CURSOR));
            } else repaint();
        }

        public void propertyAdded(PropertiesEvent e) {
            repaint();
        }

        public void propertyRemoved(PropertiesEvent e) {
            repaint();
        }

        public void propertiesChanged(PropertiesEvent e) {
            repaint();
        }
    };

    public DefaultSchema(SchemaProject project, Properties implementationProperties) {
        this.project = project;
        this.implementationProperties = implementationProperties;
        // Creating names on a fresh, empty map cannot collide, so a failure here is unexpected and
        // becomes an unchecked error.
        try {
            properties.create(BACKGROUND, Color.white, null);
            properties.create(FOREGROUND, Color.black, null);
            properties.create(FOCUSED, new Color(0, 96, 224), null);
        } catch (SchemaException e) {
            throw new IllegalStateException(e);
        }
        // This registration lives until dispose removes it.
        implementationProperties.addPropertiesListener(implementationListener);
        setOpaque(true);
        setFocusable(true);
        MouseAdapter mouse = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // Focus is taken so the Delete key below reaches this pane; presses on free space
                // with no template, or in read-only mode, deactivate the element.
                requestFocusInWindow();
                if (activeTemplate() == null || isReadonly()) activateElement(null);
                else addOutlinePoint(e.getPoint());
            }

            public void mouseReleased(MouseEvent e) {
                // A drag gives the second point of a two-point template; a click waits for another.
                if (!outline.isEmpty() && outline.get(outline.size() - 1).distance(e.getPoint()) > 4) addOutlinePoint(e.getPoint());
            }
        };
        addMouseListener(mouse);
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Removal goes through removeElement, so deactivation, closing and listener events
                // happen as usual.
                if (e.getKeyCode() == KeyEvent.VK_DELETE && activeElement != null && !isReadonly()) removeElement(activeElement);
            }
        });
    }

    public void setErrorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    public SchemaProject getProject() {
        return project;
    }

    public Properties getProperties() {
        return properties;
    }

    public Collection<Element> getElements() {
        // A read-only view over the live list, so it reflects later additions and removals.
        return Collections.unmodifiableList(elements);
    }

    private boolean isReadonly() {
        return interactionMode == InteractionMode.READONLY;
    }

    private Template activeTemplate() {
        try {
            // A missing template property, or one that fails to read, counts as no active
            // template.
            return implementationProperties.containsProperty(TEMPLATE) ? (Template)implementationProperties.getValue(TEMPLATE) : null;
        } catch (SchemaException e) {
            return null;
        }
    }

    /**
     * Reached only while a template is active, since outline points are added only on a press with
     * a template, and a template change clears them.
     */
    private void addOutlinePoint(Point point) {
        Template template = activeTemplate();
        outline.add(point);
        if (outline.size() < template.getOutlinePointCount()) return;
        // The points are copied and the outline cleared before instantiating, so a failing
        // template does not leave stale points behind. Example: for a two-point template, the
        // press adds the first point and a dragged release the second, which triggers instantiate.
        Point[] points = outline.toArray(new Point[0]);
        outline.clear();
        try {
            template.instantiate(this, points);
            // Clearing the template after success fires implementationListener, which resets the
            // cursor; on failure the template stays active for another try.
            implementationProperties.putValue(TEMPLATE, null);
        } catch (SchemaException e) {
            notifyError(e);
        }
    }

    public void addElement(Element element) throws SchemaException {
        // An element must be built for this schema; adding it again is a no-op that sends no
        // event.
        if (element.getSchema() != this) throw new SchemaException(element.getElementClass() + " belongs to another schema");
        if (elements.contains(element)) return;
        elements.add(element);
        // The element's preferred layer decides what it paints over and which component gets the
        // mouse first.
        add(element.getComponent(), Integer.valueOf(element.getPreferredLayer()));
        element.getComponent().addComponentListener(resizer);
        revalidate();
        repaint();
        // Listeners are told only after the component is in place and laid out.
        for (SchemaListener l : listeners) l.elementAdded(this, element);
    }

    /**
     * Removes the element, then lets it close (an element may take the elements it owns along),
     * tells the listeners and disposes the element.
     */
    public void removeElement(Element element) {
        // Unknown elements are ignored, so removing twice sends one event.
        if (!elements.remove(element)) return;
        // Deactivating before close clears the highlight while the element is still whole.
        if (activeElement == element) activateElement(null);
        if (element instanceof StandardElement) ((StandardElement)element).close();
        element.getComponent().removeComponentListener(resizer);
        // The bounds are read before removal so the area the element covered can still be
        // repainted.
        Rectangle bounds = element.getComponent().getBounds();
        remove(element.getComponent());
        repaint(bounds);
        revalidate();
        for (SchemaListener l : listeners) l.elementRemoved(this, element);
        // Disposal comes last, after listeners have seen the element.
        if (element instanceof Disposable) ((Disposable)element).dispose();
    }

    public Element getActiveElement() {
        return activeElement;
    }

    public void activateElement(Element element) {
        // Re-activating the current element, or activating one not in this schema, changes
        // nothing; null deactivates.
        if (element == activeElement || (element != null && !elements.contains(element))) return;
        Element before = activeElement;
        activeElement = element;
        // Both the old and the new element get highlight updates, so both repaint.
        if (before != null) StandardElement.groupHighlightChanged(before);
        if (element != null) StandardElement.groupHighlightChanged(element);
        for (SchemaListener l : listeners) {
            // Each listener gets selectionChanged and then focusChanged for the same change.
            l.selectionChanged(this, element);
            l.focusChanged(this);
        }
    }

    public InteractionMode getInteractionMode() {
        return interactionMode;
    }

    public void setInteractionMode(InteractionMode mode) {
        InteractionMode before = interactionMode;
        if (before == mode) return;
        interactionMode = mode;
        // Switching mode drops any half-collected template outline.
        outline.clear();
        // Elements are told about the mode before schema listeners are.
        for (Element element : elements)
            if (element instanceof StandardElement) ((StandardElement)element).interactionModeChanged(this, before, mode);
        for (SchemaListener l : listeners) l.interactionModeChanged(this, before, mode);
    }

    public void addSchemaListener(SchemaListener listener) {
        listeners.add(listener);
    }

    public void removeSchemaListener(SchemaListener listener) {
        listeners.remove(listener);
    }

    public void notifyError(SchemaException error) {
        // Without a handler, errors are only printed.
        if (errorHandler != null) errorHandler.handleError(this, error);
        else error.printStackTrace();
    }

    /** Disposes every element and stops listening to the project. */
    public void dispose() {
        implementationProperties.removePropertiesListener(implementationListener);
        // Listeners are cleared first, so disposing elements sends no schema events; elements are
        // not closed or reported as removed here.
        listeners.clear();
        activeElement = null;
        for (Element element : elements)
            if (element instanceof Disposable) ((Disposable)element).dispose();
        elements.clear();
        removeAll();
    }

    /** Covers all elements and a margin around them. */
    public Dimension getPreferredSize() {
        Rectangle area = new Rectangle();
        // The area starts as an empty rectangle at the origin, so the origin is always included.
        // Example: one component at (100,50) sized 40x30 gives (0,0,140,80) and a preferred size
        // of 204x144; with no elements it is 64x64.
        for (Component c : getComponents()) area.add(c.getBounds());
        return new Dimension(area.x + area.width + MARGIN, area.y + area.height + MARGIN);
    }

    public void paint(Graphics g) {
        boolean smooth;
        try {
            // Only a present value equal to Boolean.TRUE turns smoothing on; a missing or failing
            // property turns it off.
            smooth = implementationProperties.containsProperty(ANTIALIASING) && Boolean.TRUE.equals(implementationProperties.getValue(ANTIALIASING));
        } catch (SchemaException e) {
            smooth = false;
        }
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, smooth ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        // The hint is set before super.paint, so the element components painted through it use the
        // same setting.
        super.paint(g);
    }

    protected void paintComponent(Graphics g) {
        try {
            // The pane is opaque, so the whole area is filled; white is used if the colour cannot
            // be read.
            g.setColor(SchemaUtils.getBackgroundColor(this));
        } catch (SchemaException e) {
            g.setColor(Color.white);
        }
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}
