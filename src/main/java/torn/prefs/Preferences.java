package torn.prefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A node of a preferences tree: typed values by key, child nodes by name, and listeners told of
 * every change. The nodes are described by {@link NodeDescription}s, which give their default
 * values; a node that the description lacks is added on first use.
 */
public class Preferences {

    /**
     * Process-wide tree, null until setGlobalInstance is called.
     */
    private static Preferences globalInstance;

    private final Preferences parent;
    private final NodeDescription metaData;
    private final Map<String, Preferences> children = new LinkedHashMap<String, Preferences>();
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();
    private final List<PreferenceChangeListener> listeners = new CopyOnWriteArrayList<PreferenceChangeListener>();
    private final Map<String, List<PreferenceChangeListener>> keyListeners = new HashMap<String, List<PreferenceChangeListener>>();
    private final List<HierarchyChangeListener> hierarchyListeners = new CopyOnWriteArrayList<HierarchyChangeListener>();

    /**
     * Builds the whole described subtree eagerly, and each node starts with its description's
     * defaults.
     */
    Preferences(Preferences parent, NodeDescription metaData) {
        this.parent = parent;
        this.metaData = metaData;
        values.putAll(metaData.getDefaults());
        for (int i = 0; i < metaData.getNodeCount(); i++) {
            NodeDescription child = metaData.getNode(i);
            children.put(child.getName(), new Preferences(this, child));
        }
    }

    public static Preferences getGlobalInstance() {
        return globalInstance;
    }

    public static void setGlobalInstance(Preferences preferences) {
        globalInstance = preferences;
    }

    public NodeDescription getMetaData() {
        return metaData;
    }

    public String getName() {
        return metaData.getName();
    }

    public String getPath() {
        if (parent == null)
            return "/";
        String parentPath = parent.getPath();
        // For example, a child b of a child a of the root gives "/a/b". The root itself is "/".
        return (parentPath.equals("/") ? "" : parentPath) + "/" + getName();
    }

    /**
     * Returns the node at the path: from the root of this tree if the path starts with '/', else
     * from this node.
     */
    public Preferences node(String path) {
        Preferences node = this;
        if (path.startsWith("/"))
            while (node.parent != null)
                node = node.parent;
        // Empty segments from repeated or trailing slashes are skipped, so "a//b/" equals "a/b".
        // Missing children are created on the way.
        for (String name : path.split("/"))
            if (name.length() > 0)
                node = node.child(name);
        return node;
    }

    private synchronized Preferences child(String name) {
        Preferences child = children.get(name);
        if (child == null) {
            // The new child is also added to the shared description, so trees created later from
            // it will build this node too.
            child = new Preferences(this, metaData.obtainNode(name));
            children.put(name, child);
        }
        return child;
    }

    public Object get(String key) {
        synchronized (values) {
            return values.get(key);
        }
    }

    public Object get(String key, Object defaultValue) {
        Object value = get(key);
        // A stored null and a missing key both give the default.
        return value != null ? value : defaultValue;
    }

    public String getString(String key) {
        Object value = get(key);
        return value != null ? value.toString() : null;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = get(key);
        // A value of another type gives the default instead of failing.
        return value instanceof Boolean ? ((Boolean) value).booleanValue() : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        Object value = get(key);
        // Any Number is narrowed with intValue, so a long or double value may be truncated.
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    /**
     * Sets the value; if it differs from the one held, the listeners of the key, of this node and
     * the hierarchy listeners of this node and its ancestors are told.
     */
    public void put(String key, Object value) {
        synchronized (values) {
            // Putting null on a missing key does nothing. On a present key it stores null and the
            // key stays.
            if (Objects.equals(values.get(key), value))
                return;
            values.put(key, value);
        }
        // Listeners run outside the values lock, so they can read or put values without blocking
        // on it.
        PreferenceChangeEvent e = new PreferenceChangeEvent(this, key);
        for (PreferenceChangeListener listener : listeners)
            listener.preferenceChange(e);
        List<PreferenceChangeListener> forKey;
        // Only the lookup is locked. The copy-on-write list can then be iterated while listeners
        // are added or removed.
        synchronized (keyListeners) {
            forKey = keyListeners.get(key);
        }
        if (forKey != null)
            for (PreferenceChangeListener listener : forKey)
                listener.preferenceChange(e);
        // Walks up to the root, so a hierarchy listener sees changes anywhere below its node.
        for (Preferences node = this; node != null; node = node.parent)
            for (HierarchyChangeListener listener : node.hierarchyListeners)
                listener.hierarchyChanged(e);
    }

    public void addPreferenceChangeListener(PreferenceChangeListener listener) {
        listeners.add(listener);
    }

    public void removePreferenceChangeListener(PreferenceChangeListener listener) {
        listeners.remove(listener);
    }

    public void addPreferenceChangeListener(String key, PreferenceChangeListener listener) {
        synchronized (keyListeners) {
            List<PreferenceChangeListener> forKey = keyListeners.get(key);
            if (forKey == null)
                keyListeners.put(key, forKey = new CopyOnWriteArrayList<PreferenceChangeListener>());
            forKey.add(listener);
        }
    }

    public void removePreferenceChangeListener(String key, PreferenceChangeListener listener) {
        synchronized (keyListeners) {
            List<PreferenceChangeListener> forKey = keyListeners.get(key);
            if (forKey != null)
                forKey.remove(listener);
        }
    }

    public void addHierarchyChangeListener(HierarchyChangeListener listener) {
        hierarchyListeners.add(listener);
    }

    public void removeHierarchyChangeListener(HierarchyChangeListener listener) {
        hierarchyListeners.remove(listener);
    }

    /**
     * Returns a detached tree, rooted at a copy of this node, with the same descriptions and values.
     */
    public Preferences createCopy() {
        // The copy starts from the defaults and shares the descriptions, so nodes it adds later
        // appear in this tree's descriptions too.
        Preferences copy = new Preferences(null, metaData);
        copy.assign(this);
        return copy;
    }

    /**
     * Gives this node and its descendants the values of the source's nodes of the same paths.
     */
    public void assign(Preferences source) {
        Map<String, Object> sourceValues = source.values();
        // Keys the source lacks are set to null, not removed, and firing listeners as any put
        // does.
        for (String key : values().keySet())
            if (!sourceValues.containsKey(key))
                put(key, null);
        for (Map.Entry<String, Object> entry : sourceValues.entrySet())
            put(entry.getKey(), entry.getValue());
        // Children that this node has and the source lacks are left unchanged.
        for (Preferences sourceChild : source.nodes())
            child(sourceChild.getName()).assign(sourceChild);
    }

    /**
     * A snapshot, so callers can iterate it without the lock while put changes the map.
     */
    Map<String, Object> values() {
        synchronized (values) {
            return new LinkedHashMap<String, Object>(values);
        }
    }

    /**
     * A snapshot of the children, so assign can recurse without holding this node's lock.
     */
    synchronized List<Preferences> nodes() {
        return new ArrayList<Preferences>(children.values());
    }
}
