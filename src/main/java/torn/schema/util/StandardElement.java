/*
 * Base class for schema elements whose set of properties is fixed per Java class. Classes register
 * names with handlers statically, and reads and writes go by reflection to public getX/isX and
 * setX methods. Registrations are merged along the superclass chain and cached per class on first
 * lookup. Each element owns the component from createWrappedComponent and the listeners that
 * firePropertyChanged notifies. It may also own a group: the owner keeps its members, and each
 * StandardElement member points back to the owner, which decides highlighting. The storage handler
 * sets the changing flag around bulk property loading.
 */
package torn.schema.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

import torn.schema.Element;
import torn.schema.Properties;
import torn.schema.PropertyHandler;
import torn.schema.Schema;
import torn.schema.SchemaException;
import torn.schema.SymbolLibrary;
import torn.schema.event.PropertiesEvent;
import torn.schema.event.PropertiesListener;
import torn.util.Disposable;

/**
 * Base of the elements: its properties are the ones its classes register, read and written through
 * the element's getX/isX and setX methods. The element shows itself by the component its class
 * creates; pressing the mouse on it activates the element. Elements may form a group (an element
 * and the parts it owns), which is highlighted as a whole.
 */
public abstract class StandardElement implements Element, Disposable {

    private static final class PropertyInfo {
        final PropertyHandler handler;
        final boolean editable;

        PropertyInfo(PropertyHandler handler, boolean editable) {
            this.handler = handler;
            this.editable = editable;
        }
    }

    /**
     * registered holds each class's own properties and is guarded by synchronizing on itself.
     * byClass caches the merged, unmodifiable maps.
     */
    private static final Map<Class<?>, Map<String, PropertyInfo>> registered = new HashMap<>();
    private static final Map<Class<?>, Map<String, PropertyInfo>> byClass = new ConcurrentHashMap<>();

    /**
     * Registers a property of the elements of a class and its subclasses.
     * @param editable whether the user edits the value as such (rather than by placing the element).
     */
    protected static void registerProperty(String name, PropertyHandler handler, Class<?> owner, boolean editable) {
        synchronized (registered) {
            // Registering a name again for the same owner replaces its handler and flag but keeps
            // its first position in the order.
            registered.computeIfAbsent(owner, c -> new LinkedHashMap<>()).put(name, new PropertyInfo(handler, editable));
        }
    }

    /** The properties of a class, those of its superclasses first. */
    private static Map<String, PropertyInfo> propertiesOf(Class<?> type) {
        // Once a class's map is cached it is returned as is, so registrations must happen before
        // that class is first looked up.
        Map<String, PropertyInfo> result = byClass.get(type);
        if (result != null) return result;
        // Superclass entries come first; a subclass registering a name already present overrides
        // its info but keeps the superclass position. For example, superclass bounds and text plus
        // subclass color give the order bounds, text, color.
        result = type.getSuperclass() == null ? new LinkedHashMap<>() : new LinkedHashMap<>(propertiesOf(type.getSuperclass()));
        synchronized (registered) {
            Map<String, PropertyInfo> own = registered.get(type);
            if (own != null) result.putAll(own);
        }
        // If two threads compute the same class at once, the later put wins; returning what the
        // map holds keeps callers on the stored copy.
        byClass.put(type, Collections.unmodifiableMap(result));
        return byClass.get(type);
    }

    /**
     * Null-safe equality helpers for subclasses.
     */
    protected static boolean eq(Object a, Object b) {
        return Objects.equals(a, b);
    }

    protected static boolean neq(Object a, Object b) {
        return !Objects.equals(a, b);
    }

    // -------------------------------------------------------------------

    protected final SymbolLibrary library;
    protected final Schema schema;
    /** The component that shows the element; its parts are added to it. */
    protected final JComponent control;

    private boolean changing = false;
    /**
     * Null unless this element is a member of another element's group.
     */
    private StandardElement groupOwner = null;
    private final List<Element> group = new ArrayList<>();
    /**
     * A copy-on-write list, so listeners may be added or removed while an event is being fired.
     */
    private final List<PropertiesListener> listeners = new CopyOnWriteArrayList<>();
    private final Properties properties = new ElementProperties();

    protected StandardElement(SymbolLibrary library, Schema schema) throws SchemaException {
        // createWrappedComponent runs inside this constructor, before any subclass field
        // initializers, so it must not rely on subclass fields.
        if (library == null || schema == null) throw new SchemaException("An element needs its library and schema");
        this.library = library;
        this.schema = schema;
        this.control = createWrappedComponent();
        // With no layout manager, parts added to the component keep the bounds they are given.
        this.control.setLayout(null);
        this.control.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // A press makes this the schema's active element and then, if the component has a
                // parent, moves keyboard focus to that parent.
                StandardElement.this.schema.activateElement(StandardElement.this);
                if (control.getParent() != null) control.getParent().requestFocusInWindow();
            }
        });
    }

    /** Creates the component that shows the element. */
    protected abstract JComponent createWrappedComponent();

    public SymbolLibrary getLibrary() {
        return library;
    }

    public Schema getSchema() {
        return schema;
    }

    public JComponent getComponent() {
        return control;
    }

    public int getPreferredLayer() {
        return 0;
    }

    public Properties getProperties() {
        return properties;
    }

    /**
     * The base case stores every existing property, and unknown names throw. Subclasses override
     * this to leave out values that can be derived.
     */
    public boolean isRedundant(String property) throws SchemaException {
        if (!properties.containsProperty(property)) throw new SchemaException("No property " + property + " in " + getElementClass());
        return false;
    }

    /**
     * Checks that the elements the properties refer to belong to the same schema.
     */
    public void validateProperties() throws SchemaException {
        // Only properties whose handler is exactly elementPropertyHandler, by identity, are
        // checked, and their getters must return an Element.
        for (Map.Entry<String, PropertyInfo> entry : propertiesOf(getClass()).entrySet()) {
            if (entry.getValue().handler != PropertyHandlers.elementPropertyHandler) continue;
            Object value = properties.getValue(entry.getKey());
            // The referenced element must report this schema and also be in its element list.
            if (value != null && (((Element)value).getSchema() != schema || !schema.getElements().contains(value)))
                throw new SchemaException("Property " + entry.getKey() + " of " + getElementClass() + " refers to an element outside the schema");
        }
    }

    /** True while properties are being set together; the element then defers its updates. */
    protected boolean isChanging() {
        return changing;
    }

    void setChanging(boolean changing) {
        this.changing = changing;
    }

    protected boolean isReadonly() {
        return schema.getInteractionMode() == InteractionMode.READONLY;
    }

    /** True when the active element of the schema is this element or one of its group. */
    protected boolean isHighlighted() {
        // Both sides are reduced to their group root; for example, with a member of E active, E
        // and every other member of E are highlighted.
        Element active = schema.getActiveElement();
        return active != null && groupRoot(active) == groupRoot(this);
    }

    private static Element groupRoot(Element element) {
        // Follows one link only; an owner's own owner is not consulted.
        return element instanceof StandardElement && ((StandardElement)element).groupOwner != null ? ((StandardElement)element).groupOwner : element;
    }

    /** Tells the whole group of the element that its highlight changed. */
    static void groupHighlightChanged(Element element) {
        Element root = groupRoot(element);
        if (!(root instanceof StandardElement)) return;
        StandardElement owner = (StandardElement)root;
        owner.fireHighlightChanged();
        // Iterating a copy lets repaint handlers change the group without breaking the loop.
        for (Element member : new ArrayList<>(owner.group))
            if (member instanceof StandardElement) ((StandardElement)member).fireHighlightChanged();
    }

    /**
     * Only repaints by default; subclasses can extend this.
     */
    protected void fireHighlightChanged() {
        control.repaint();
    }

    protected void addToGroup(Element element) {
        // Duplicates are ignored. The member's back link is set to this element, replacing any
        // earlier owner link.
        if (group.contains(element)) return;
        group.add(element);
        if (element instanceof StandardElement) ((StandardElement)element).groupOwner = this;
    }

    protected void removeFromGroup(Element element) {
        group.remove(element);
        // The back link is cleared only if it points here, so a removal cannot detach an element
        // from a different owner.
        if (element instanceof StandardElement && ((StandardElement)element).groupOwner == this) ((StandardElement)element).groupOwner = null;
    }

    /** Called by the schema when its interaction mode changes. */
    public void interactionModeChanged(Schema schema, InteractionMode before, InteractionMode now) {
        control.repaint();
    }

    /**
     * Goes through the reflective setter, so only registered names are accepted.
     */
    protected final void putValue(String name, Object value) throws SchemaException {
        properties.putValue(name, value);
    }

    protected void firePropertyChanged(String name) {
        // Each listener receives its own event naming this element and the property.
        for (PropertiesListener l : listeners) l.propertyChanged(new PropertiesEvent(this, name));
    }

    /** Called when the element is removed from its schema, before it is disposed; leaves its group. */
    protected void close() {
        // Leaves its own owner's group; this element's own members stay until dispose.
        if (groupOwner != null) groupOwner.removeFromGroup(this);
    }

    public void dispose() {
        // A copy is used because removeFromGroup changes the list while it is being walked.
        for (Element member : new ArrayList<>(group)) removeFromGroup(member);
        listeners.clear();
    }

    // -------------------------------------------------------------------

    private final class ElementProperties implements Properties {

        private PropertyInfo info(String name) throws SchemaException {
            // Looks the name up in the merged map of the runtime class, so subclass registrations
            // count.
            PropertyInfo info = propertiesOf(StandardElement.this.getClass()).get(name);
            if (info == null) throw new SchemaException("No property " + name + " in " + getElementClass());
            return info;
        }

        private String suffix(String name) {
            // "bounds" gives "Bounds", which is then looked for as getBounds, isBounds and
            // setBounds; an empty name throws StringIndexOutOfBoundsException.
            return Character.toUpperCase(name.charAt(0)) + name.substring(1);
        }

        private Object invoke(Method method, Object... args) throws SchemaException {
            try {
                // Access is forced so that public methods declared in a non-public subclass can
                // still be invoked.
                method.setAccessible(true);
                return method.invoke(StandardElement.this, args);
            } catch (InvocationTargetException e) {
                // A SchemaException thrown by the getter or setter passes through unchanged; any
                // other cause is wrapped.
                if (e.getCause() instanceof SchemaException) throw (SchemaException)e.getCause();
                throw new SchemaException(method.getName() + " of " + getElementClass() + " failed", e.getCause());
            } catch (ReflectiveOperationException | RuntimeException e) {
                // Covers access failures, argument mismatches and runtime errors raised while
                // calling the method.
                throw new SchemaException(method.getName() + " of " + getElementClass() + " failed", e);
            }
        }

        public boolean containsProperty(String name) {
            return propertiesOf(StandardElement.this.getClass()).containsKey(name);
        }

        public String[] getNames() {
            return propertiesOf(StandardElement.this.getClass()).keySet().toArray(new String[0]);
        }

        public PropertyHandler getHandler(String name) throws SchemaException {
            return info(name).handler;
        }

        public Object getValue(String name) throws SchemaException {
            // Rejects unregistered names even when a matching getter exists.
            info(name);
            // getX is tried before isX, and only public methods, inherited ones included, are
            // found.
            for (String prefix : new String[]{"get", "is"}) {
                try {
                    return invoke(StandardElement.this.getClass().getMethod(prefix + suffix(name)));
                } catch (NoSuchMethodException e) {
                    // try the next prefix
                }
            }
            throw new SchemaException("No getter of " + name + " in " + getElementClass());
        }

        public void putValue(String name, Object value) throws SchemaException {
            info(name);
            // Checks every public one-argument setX in the order getMethods returns them; the
            // first that accepts the value is called.
            for (Method method : StandardElement.this.getClass().getMethods()) {
                if (!method.getName().equals("set" + suffix(name)) || method.getParameterCount() != 1) continue;
                Class<?> type = method.getParameterTypes()[0];
                // Primitive parameter types are widened to their wrapper class, so a Boolean fits
                // setVisible(boolean), while a Double does not fit setWidth(int). A null value
                // fits only non-primitive parameters.
                if (value == null ? !type.isPrimitive() : MethodType.methodType(type).wrap().returnType().isInstance(value)) {
                    invoke(method, value);
                    return;
                }
            }
            throw new SchemaException("No setter of " + name + " in " + getElementClass() + " takes " + value);
        }

        public void create(String name, Object value, PropertyHandler handler) throws SchemaException {
            // Only registered properties exist; none can be added or removed per element.
            throw new SchemaException("The properties of " + getElementClass() + " are fixed");
        }

        public void remove(String name) throws SchemaException {
            throw new SchemaException("The properties of " + getElementClass() + " are fixed");
        }

        public void addPropertiesListener(PropertiesListener listener) {
            // Shares the element's listener list, which firePropertyChanged walks.
            listeners.add(listener);
        }

        public void removePropertiesListener(PropertiesListener listener) {
            listeners.remove(listener);
        }
    }
}
