/*
 * Helpers that register a listener on a source and return a Disposable which, when disposed,
 * removes that same listener from that same source. Callers can then keep a single cleanup handle
 * instead of holding on to both the target and the listener. Each helper registers first and
 * returns the undo handle afterwards. The two preference-change variants can also invoke the
 * listener once with a null event before registering it. Workspace listeners are added through
 * WorkspaceManager's static methods rather than on an instance.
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
 * Every helper is static; the returned anonymous Disposable captures the target and listener as
 * final variables, so dispose works even after the caller has dropped its own references.
 */
public class Disposal
{
    /**
     * Covers hierarchy changes of the preference node, as opposed to the value changes handled by
     * the next two helpers.
     */
    public static Disposable addPreferenceHierarchyChangeListenerAndCreateDisposal (
    final Preferences preferenceNode, final HierarchyChangeListener listener)
    {
    	preferenceNode.addHierarchyChangeListener (listener);
        return new Disposable ()
        {
            public void dispose ()
            {
                preferenceNode. removeHierarchyChangeListener (listener);
            }
        };
    }


    public static Disposable addPreferenceChangeListenerAndDisposal (
    final Preferences preferenceNode, final PreferenceChangeListener listener, final boolean updateNow)
    {
    	// The initial call passes a null event and happens before registration, so the listener
    	// must cope with null; with updateNow true it runs once immediately and then on each later
    	// change.
    	if (updateNow)
    	    listener.preferenceChange (null);
    	preferenceNode.addPreferenceChangeListener (listener);
        return new Disposable ()
        {
            public void dispose ()
            {
                preferenceNode. removePreferenceChangeListener (listener);
            }
        };
    }


    public static Disposable addPreferenceChangeListenerAndCreateDisposal (
    final Preferences preferenceNode, final String key, final PreferenceChangeListener listener, final boolean updateNow)
    {
    	if (updateNow)
    	    listener.preferenceChange (null);
    	// Registration is scoped to one key; dispose removes using the same key, so only this
    	// key-specific registration is undone.
    	preferenceNode.addPreferenceChangeListener (key, listener);
        return new Disposable ()
        {
            public void dispose ()
            {
                preferenceNode. removePreferenceChangeListener (key, listener);
            }
        };
    }


    public static Disposable addPropertyChangeListenerAndCreateDisposal (final Component target,
    final String key, final PropertyChangeListener listener)
    {
    	// Only changes of the named property reach the listener.
    	target.addPropertyChangeListener (key, listener);
        return new Disposable ()
        {
            public void dispose ()
            {
            	target.removePropertyChangeListener (key, listener);
            }
        };
    }


    public static Disposable addDocumentListenerAndCreateDisposal (final Document document, final DocumentListener listener)
    {
        document.addDocumentListener (listener);
        return new Disposable ()
        {
            public void dispose ()
            {
                document.removeDocumentListener (listener);
            }
        };
    }


    public static Disposable addWorkspaceListenerAndCreateDisposal (final WorkspaceListener listener)
    {
        // The listener stays registered with the static WorkspaceManager until this Disposable is
        // disposed.
        WorkspaceManager.addWorkspaceListener (listener);
        return new Disposable ()
        {
            public void dispose ()
            {
                WorkspaceManager.removeWorkspaceListener (listener);
            }
        };
    }


    public static Disposable addChangeListenerAndCreateDisposal (final Style target, final ChangeListener listener)
    {
        target.addChangeListener (listener);
        return new Disposable ()
        {
            public void dispose ()
            {
                target.removeChangeListener (listener);
            }
        };
    }


    /**
     * Listens to the edit context's modification-state notifications rather than to document
     * edits.
     */
    public static Disposable addModificationStateListenerAndCreateDisposal (final EditContext editContext, final ChangeListener listener)
    {
        editContext.addModificationStateListener (listener);
        return new Disposable ()
        {
            public void dispose ()
            {
                editContext.removeModificationStateListener (listener);
            }
        };
    }


    public static Disposable addAncestorListenerAndCreateDisposal (final JComponent component, final AncestorListener listener)
    {
        component.addAncestorListener (listener);
        return new Disposable ()
        {
            public void dispose ()
            {
                component.removeAncestorListener (listener);
            }
        };
    }


    public static Disposable addItemListenerAndCreateDisposal (final ItemSelectable selector, final ItemListener listener)
    {
        selector.addItemListener (listener);
        return new Disposable ()
        {
            public void dispose ()
            {
                selector.removeItemListener (listener);
            }
        };
    }


    /**
     * Hooks into the form's validation notifications; dispose removes the same FormRevalidator.
     */
    public static Disposable addFormRevalidationListenerAndCreateDisposal (final ActionPane form, final ActionPane.FormRevalidator listener)
    {
        form.addValidationListener (listener);
        return new Disposable ()
        {
            public void dispose ()
            {
                form.removeValidationListener (listener);
            }
        };
    }
}
