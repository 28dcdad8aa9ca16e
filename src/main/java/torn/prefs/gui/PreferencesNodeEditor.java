package torn.prefs.gui;

import java.awt.Component;

import torn.prefs.Preferences;

/**
 * Edits the values of one preferences node: between startEditing and stopEditing its pane shows
 * and changes the values of the given node.
 */
public interface PreferencesNodeEditor {

    /**
     * Shows the node's values in the pane and puts the pane's changes into the node.
     */
    void startEditing(Preferences node);

    void stopEditing();

    Component getPane();
}
