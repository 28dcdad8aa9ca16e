package torn.gui.customize;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import torn.gui.ComponentStyle;

/**
 * The texts, icons and component styles of a user interface, by key. Subclasses fill resources,
 * e.g. from a resource bundle.
 */
public class UIPreferences {
    protected final Map<String, Object> resources = new HashMap<String, Object>();

    /** The text of the key; the key itself when it has none. */
    public String getText(String key) {
        Object text = resources.get(key);
        return text instanceof String ? (String) text : key;
    }

    public Icon getIcon(String key) {
        return (Icon) resources.get(key);
    }

    public void setIcon(String key, Icon icon) {
        resources.put(key, icon);
    }

    public ComponentStyle getComponentStyle(String key) {
        return (ComponentStyle) resources.get(key);
    }

    public void setComponentStyle(String key, ComponentStyle style) {
        resources.put(key, style);
    }
}
