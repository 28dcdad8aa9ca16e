/*
 * Pairs each listener registration with a Disposable that undoes it. Every method adds the
 * listener to the given source at once and returns an object whose dispose removes the same
 * listener from the same source, with the same key where one was used. The listener stays
 * registered until dispose is called, so the caller owns the returned object and must dispose it
 * to detach. The preference variants can also fire the listener once before registering it.
 */
package solvitix.util;

import java.awt.Component;
import java.awt.ItemSelectable;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.Style;

import solvitix.gui.ActionPane;

import palio.application.session.WorkspaceListener;
import palio.application.session.WorkspaceManager;

import torn.editor.context.EditContext;
import torn.prefs.HierarchyChangeListener;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposable;

/**
 * This class provides disposals (<code>Disposable</code> objects), which can be used to remove a
 * listener on a listened component.
 */
public class Disposal {
    /**
     * There is no initial call here; the listener only sees later hierarchy changes.
     */
    public static Disposable addPreferenceHierarchyChangeListenerAndCreateDisposal(final Preferences preferenceNode, final HierarchyChangeListener listener) {
        preferenceNode.addHierarchyChangeListener(listener);
        return new Disposable() {
            @Override
            public void dispose() {
                preferenceNode.removeHierarchyChangeListener(listener);
            }
        };
    }

    /**
     * With updateNow, the listener is called with a null event before it is registered, so it must
     * accept null and read the current values itself. This lets it apply the present state without
     * waiting for a change.
     */
    public static Disposable addPreferenceChangeListenerAndDisposal(final Preferences preferenceNode, final PreferenceChangeListener listener, final boolean updateNow) {
        if (updateNow)
            listener.preferenceChange(null);
        preferenceNode.addPreferenceChangeListener(listener);
        return new Disposable() {
            @Override
            public void dispose() {
                preferenceNode.removePreferenceChangeListener(listener);
            }
        };
    }

    /**
     * Same as the variant above but limited to one key; removal uses the same key, so a listener
     * added under one key is not removed under another.
     */
    public static Disposable addPreferenceChangeListenerAndCreateDisposal(final Preferences preferenceNode, final String key, final PreferenceChangeListener listener, final boolean updateNow) {
        if (updateNow)
            listener.preferenceChange(null);
        preferenceNode.addPreferenceChangeListener(key, listener);
        return new Disposable() {
            @Override
            public void dispose() {
                preferenceNode.removePreferenceChangeListener(key, listener);
            }
        };
    }

    /**
     * Only property changes named key reach the listener, and dispose removes it for that name
     * only.
     */
    public static Disposable addPropertyChangeListenerAndCreateDisposal(final Component target, final String key, final PropertyChangeListener listener) {
        target.addPropertyChangeListener(key, listener);
        return new Disposable() {
            @Override
            public void dispose() {
                target.removePropertyChangeListener(key, listener);
            }
        };
    }

    public static Disposable addDocumentListenerAndCreateDisposal(final Document document, final DocumentListener listener) {
        document.addDocumentListener(listener);
        return new Disposable() {
            @Override
            public void dispose() {
                document.removeDocumentListener(listener);
            }
        };
    }

    /**
     * WorkspaceManager is called statically, so this registration is global rather than tied to a
     * component, and it holds the listener until disposed.
     */
    public static Disposable addWorkspaceListenerAndCreateDisposal(final WorkspaceListener listener) {
        WorkspaceManager.addWorkspaceListener(listener);
        return new Disposable() {
            @Override
            public void dispose() {
                WorkspaceManager.removeWorkspaceListener(listener);
            }
        };
    }

    /**
     * A Swing Style notifies its ChangeListeners when its attributes change.
     */
    public static Disposable addChangeListenerAndCreateDisposal(final Style target, final ChangeListener listener) {
        target.addChangeListener(listener);
        return new Disposable() {
            @Override
            public void dispose() {
                target.removeChangeListener(listener);
            }
        };
    }

    public static Disposable addModificationStateListenerAndCreateDisposal(final EditContext editContext, final ChangeListener listener) {
        editContext.addModificationStateListener(listener);
        return new Disposable() {
            @Override
            public void dispose() {
                editContext.removeModificationStateListener(listener);
            }
        };
    }

    public static Disposable addAncestorListenerAndCreateDisposal(final JComponent component, final AncestorListener listener) {
        component.addAncestorListener(listener);
        return new Disposable() {
            @Override
            public void dispose() {
                component.removeAncestorListener(listener);
            }
        };
    }

    public static Disposable addItemListenerAndCreateDisposal(final ItemSelectable selector, final ItemListener listener) {
        selector.addItemListener(listener);
        return new Disposable() {
            @Override
            public void dispose() {
                selector.removeItemListener(listener);
            }
        };
    }

    /**
     * The form's validation listeners take a FormRevalidator, and dispose unregisters it from the
     * same form.
     */
    public static Disposable addFormRevalidationListenerAndCreateDisposal(final ActionPane form, final ActionPane.FormRevalidator listener) {
        form.addValidationListener(listener);
        return new Disposable() {
            @Override
            public void dispose() {
                form.removeValidationListener(listener);
            }
        };
    }
}
