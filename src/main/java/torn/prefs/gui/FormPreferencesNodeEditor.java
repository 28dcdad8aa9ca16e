/*
 * Binds a form to one preferences node at a time: startEditing copies each form field from the
 * node and then listens to it, form edits are put into the node, and stopEditing detaches. The
 * syncing flag keeps each direction from echoing the other, so a value loaded into the form fires
 * no put and a put reloads no field.
 */
package torn.prefs.gui;

import java.awt.Component;

import torn.gui.form.Form;
import torn.gui.form.FormAdapter;
import torn.gui.form.FormEvent;
import torn.prefs.NodeDescription;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;

/**
 * Node editor showing a form whose field ids are the keys of the edited node.
 */
public class FormPreferencesNodeEditor implements PreferencesNodeEditor {

    private final NodeDescription description;
    private final Form form;
    private Preferences node;
    private boolean syncing;

    private final PreferenceChangeListener updater = new PreferenceChangeListener() {
        public void preferenceChange(PreferenceChangeEvent e) {
            // Keys of the node that the form has no field for are ignored.
            if (!syncing && form.getFields().contains(e.getKey()))
                load(e.getKey());
        }
    };

    public FormPreferencesNodeEditor(NodeDescription description, Form form) {
        this.description = description;
        this.form = form;
        form.addFormListener(new FormAdapter() {
            public void dataChanged(FormEvent e) {
                if (node == null || syncing)
                    return;
                syncing = true;
                try {
                    // An ALL_FIELDS event puts every field of the form, each field id cast to its
                    // key.
                    if (e.getFieldId().equals(FormEvent.ALL_FIELDS)) {
                        for (Object field : form.getFields())
                            node.put((String) field, form.getField(field));
                    } else
                        node.put((String) e.getFieldId(), form.getField(e.getFieldId()));
                } finally {
                    syncing = false;
                }
            }
        });
    }

    public void startEditing(Preferences node) {
        // Checked by identity: the node's metadata must be the very description given to the
        // constructor, not merely an equal one.
        if (node.getMetaData() != description)
            throw new IllegalArgumentException("The node is not " + description.getName());
        this.node = node;
        for (Object field : form.getFields())
            load((String) field);
        // Listening to the node starts only once every field holds the node's value.
        node.addPreferenceChangeListener(updater);
    }

    public void stopEditing() {
        if (node != null)
            node.removePreferenceChangeListener(updater);
        node = null;
    }

    public Component getPane() {
        return form.getPane();
    }

    private void load(String key) {
        syncing = true;
        try {
            form.setField(key, node.get(key));
        } finally {
            syncing = false;
        }
    }
}
