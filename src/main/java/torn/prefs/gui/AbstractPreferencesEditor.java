/*
 * The editor keeps a Scratchpad: a detached copy of the preferences whose hierarchy listener
 * records each changed key per scratch node. Node editors come from the factory and are cached per
 * NodeDescription. The buttons from createButtonPane call apply or cancel, which copy the recorded
 * keys to the real preferences or back into the scratch copy and then clear the record; ok and
 * cancel then notify the action listeners.
 */
package torn.prefs.gui;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;

import torn.prefs.HierarchyChangeListener;
import torn.prefs.NodeDescription;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.Preferences;

/**
 * Base of the preferences editors. The node editors work on a scratch copy of the preferences;
 * "OK" and "Apply" put the changes made there into the preferences, "Cancel" takes them back.
 * The action listeners hear "ok" and "cancel".
 */
public abstract class AbstractPreferencesEditor extends JPanel {

    private final Scratchpad scratchpad;
    private final PreferencesNodeEditorFactory nodeEditorFactory;
    /**
     * Keyed by description, so nodes sharing a description share one editor; a null from the
     * factory is cached too, thanks to the containsKey check.
     */
    private final Map<NodeDescription, PreferencesNodeEditor> nodeEditors = new HashMap<NodeDescription, PreferencesNodeEditor>();
    /**
     * Set only by createButtonPane; null before it is called.
     */
    private JButton defaultButton;

    protected AbstractPreferencesEditor(Preferences preferences, PreferencesNodeEditorFactory nodeEditorFactory) {
        this.scratchpad = new Scratchpad(preferences);
        this.nodeEditorFactory = nodeEditorFactory;
    }

    public Scratchpad getScratchpad() {
        return scratchpad;
    }

    /**
     * Returns the editor for the node's description, made once by the factory; null if it has none.
     */
    protected PreferencesNodeEditor getNodeEditor(Preferences node) {
        NodeDescription description = node.getMetaData();
        if (!nodeEditors.containsKey(description))
            nodeEditors.put(description, nodeEditorFactory.createEditor(description));
        return nodeEditors.get(description);
    }

    protected Component createButtonPane() {
        JPanel pane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        defaultButton = createButton("ok");
        pane.add(defaultButton);
        pane.add(createButton("cancel"));
        pane.add(createButton("apply"));
        return pane;
    }

    private JButton createButton(final String command) {
        JButton button = new JButton(UI.getPreferences().getText("button." + command));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (command.equals("cancel"))
                    cancel();
                else
                    apply();
                // Apply fires no event; ok and cancel fire after the preferences were already
                // updated or reverted.
                if (!command.equals("apply"))
                    fireActionPerformed(command);
            }
        });
        return button;
    }

    public JButton getDefaultButton() {
        return defaultButton;
    }

    public void apply() {
        scratchpad.apply();
    }

    public void cancel() {
        scratchpad.revert();
    }

    public void addActionListener(ActionListener listener) {
        // listenerList is the EventListenerList every JComponent inherits.
        listenerList.add(ActionListener.class, listener);
    }

    protected void fireActionPerformed(String command) {
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
        for (ActionListener listener : listenerList.getListeners(ActionListener.class))
            listener.actionPerformed(e);
    }

    /**
     * The scratch copy of the edited preferences, and the keys changed in it since the last apply
     * or revert.
     */
    public static class Scratchpad {

        private final Preferences preferences;
        private final Preferences scratchPreferences;
        /**
         * Keyed by scratch node in order of first change; each set holds the keys changed there.
         */
        private final Map<Preferences, Set<String>> changes = new LinkedHashMap<Preferences, Set<String>>();

        Scratchpad(Preferences preferences) {
            this.preferences = preferences;
            this.scratchPreferences = preferences.createCopy();
            // The listener sits on the scratch root, and put tells the hierarchy listeners of
            // every ancestor, so changes in any scratch node are recorded here.
            scratchPreferences.addHierarchyChangeListener(new HierarchyChangeListener() {
                public void hierarchyChanged(PreferenceChangeEvent e) {
                    Preferences node = (Preferences) e.getSource();
                    if (!changes.containsKey(node))
                        changes.put(node, new LinkedHashSet<String>());
                    changes.get(node).add(e.getKey());
                }
            });
        }

        public Preferences getScratchPreferences() {
            return scratchPreferences;
        }

        public boolean getModificationState() {
            // A value changed and then set back, 4 to 8 to 4, still counts as modified until apply
            // or revert.
            return !changes.isEmpty();
        }

        void apply() {
            copyChanges(true);
        }

        void revert() {
            copyChanges(false);
        }

        private void copyChanges(boolean toPreferences) {
            // Revert puts into scratch nodes, which fires the listener above and alters changes
            // during the loop; iterating over copies of the map and key sets avoids a
            // ConcurrentModificationException.
            Map<Preferences, Set<String>> copied = new LinkedHashMap<Preferences, Set<String>>(changes);
            for (Map.Entry<Preferences, Set<String>> entry : copied.entrySet()) {
                Preferences scratchNode = entry.getKey();
                // The scratch root's path is "/", so stripping the slash gives "" and node returns
                // the edited node itself; "/gui" becomes "gui", resolved below the edited node.
                Preferences node = preferences.node(scratchNode.getPath().substring(1));
                for (String key : new LinkedHashSet<String>(entry.getValue())) {
                    if (toPreferences)
                        node.put(key, scratchNode.get(key));
                    else
                        scratchNode.put(key, node.get(key));
                }
            }
            // Also discards the entries that revert's own puts added.
            changes.clear();
        }
    }
}
