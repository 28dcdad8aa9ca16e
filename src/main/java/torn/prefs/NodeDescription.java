package torn.prefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Metadata of a preferences node: its name, its display properties ("ui-name", "icon", "hidden",
 * ...), its child nodes and the default values of its keys. Preferences created from one
 * description share its node descriptions.
 */
public class NodeDescription {

    private final String name;
    private final Map<String, String> properties = new HashMap<String, String>();
    private final List<NodeDescription> nodes = new ArrayList<NodeDescription>();
    /**
     * Insertion order is kept, so a new node receives its defaults in the order they were set.
     */
    private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();

    NodeDescription(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Gives null for a property that was never set.
     */
    public String getProperty(String property) {
        return properties.get(property);
    }

    public synchronized int getNodeCount() {
        return nodes.size();
    }

    public synchronized NodeDescription getNode(int index) {
        return nodes.get(index);
    }

    /**
     * Creates a preferences tree with this node as its root, holding the default values.
     */
    public Preferences createPreferences() {
        return new Preferences(null, this);
    }

    void setProperty(String property, String value) {
        properties.put(property, value);
    }

    void setDefault(String key, Object value) {
        defaults.put(key, value);
    }

    /**
     * A read-only view: callers cannot change the defaults, but later setDefault calls show
     * through it.
     */
    Map<String, Object> getDefaults() {
        return Collections.unmodifiableMap(defaults);
    }

    /**
     * Returns the child description of that name, adding an empty one if there is none.
     */
    synchronized NodeDescription obtainNode(String childName) {
        // A linear search by name. Each name occurs at most once, because children are added only
        // here.
        for (NodeDescription node : nodes)
            if (node.name.equals(childName))
                return node;
        NodeDescription node = new NodeDescription(childName);
        nodes.add(node);
        return node;
    }
}
