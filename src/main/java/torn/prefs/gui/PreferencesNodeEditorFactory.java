package torn.prefs.gui;

import torn.prefs.NodeDescription;

/**
 * Gives the editor for the nodes of a description, or null for a node that has none.
 */
public interface PreferencesNodeEditorFactory {

    /**
     * AbstractPreferencesEditor calls this at most once per description and caches the result,
     * null included.
     */
    PreferencesNodeEditor createEditor(NodeDescription node);
}
