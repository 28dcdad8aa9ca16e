package torn.prefs.gui;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.gui.AbstractControl;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;

/**
 * Node editor made of controls, each bound to the key of the edited node it is added under: the
 * control shows the value of the key and a change of the control is put into the node; while one
 * is loaded or stored, the other direction waits.
 */
public abstract class AbstractPreferencesNodeEditor implements PreferencesNodeEditor {

    private final Map<String, AbstractControl> controls = new LinkedHashMap<String, AbstractControl>();
    private Preferences node;
    /**
     * Breaks the loop in which loading a control fires its change listener and putting into the
     * node fires updater.
     */
    private boolean syncing;

    private final PreferenceChangeListener updater = new PreferenceChangeListener() {
        public void preferenceChange(PreferenceChangeEvent e) {
            AbstractControl control = controls.get(e.getKey());
            // Keys that have no control are ignored.
            if (control != null && !syncing)
                load(e.getKey(), control);
        }
    };

    protected void addControl(final String key, final AbstractControl control) {
        controls.put(key, control);
        control.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Control changes made outside startEditing and stopEditing are not stored
                // anywhere.
                if (node != null && !syncing) {
                    syncing = true;
                    try {
                        node.put(key, control.getValue());
                    } finally {
                        syncing = false;
                    }
                }
            }
        });
    }

    public void startEditing(Preferences node) {
        this.node = node;
        // Controls show the node's values before the listener is added.
        for (Map.Entry<String, AbstractControl> entry : controls.entrySet())
            load(entry.getKey(), entry.getValue());
        node.addPreferenceChangeListener(updater);
    }

    public void stopEditing() {
        if (node != null)
            node.removePreferenceChangeListener(updater);
        // The controls keep their last values; later changes go nowhere.
        node = null;
    }

    private void load(String key, AbstractControl control) {
        syncing = true;
        try {
            control.setValue(node.get(key));
        } finally {
            syncing = false;
        }
    }
}
