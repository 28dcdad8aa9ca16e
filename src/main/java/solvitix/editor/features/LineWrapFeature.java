/*
 * Drives a text component's "lineWrap" client property from the "line-wrap-enabled" preference and
 * offers checkbox menu items bound to that preference. The constructor's listener is registered
 * for that key through Disposal and added to the given Disposables. It sets the property as a
 * Boolean, falling back to defaultValue when the preference is unset, and forwards each event to
 * the Updater of every checkbox created.
 */
package solvitix.editor.features;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import solvitix.util.Disposal;
import solvitix.util.Language;

import palio.application.util.MenuCapable;

import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.WeakCollection;

public class LineWrapFeature implements MenuCapable, MultiLanguageFeature {
	private final Preferences preferencesNode;
	private final boolean defaultValue;
	/**
	 * Updater of each checkbox from createMenuElement, notified by the constructor's listener.
	 */
	private final WeakCollection preferencesListeners = new WeakCollection(new ArrayList());

	public LineWrapFeature(final JTextComponent textComponent, Preferences preferencesNode, final boolean defaultValue, Disposables disposables) {
		this.preferencesNode = preferencesNode;
		this.defaultValue = defaultValue;

		disposables.add( Disposal.addPreferenceChangeListenerAndCreateDisposal(preferencesNode, "line-wrap-enabled",
            new PreferenceChangeListener() {
                public void preferenceChange(PreferenceChangeEvent e) {
                    Boolean lineWrapEnabled = preferencesNode.getBoolean("line-wrap-enabled", defaultValue) ? Boolean.TRUE : Boolean.FALSE;
            		// The property is written only when it differs from the current value, so
            		// repeated events with the same setting leave the component untouched.
            		if(!lineWrapEnabled.equals(textComponent.getClientProperty("lineWrap"))) {
                        textComponent.putClientProperty("lineWrap", lineWrapEnabled);
                    }

                    for( Iterator i = preferencesListeners.iterator(); i.hasNext(); )
                        ((PreferenceChangeListener)i.next()).preferenceChange(e);
                }
            }, true) );
	}

	/**
	 * The checkbox is set from the preference before its change listener is added, so building it
	 * does not write the preference back.
	 */
	public JMenuItem createMenuElement() {
		final JCheckBoxMenuItem item = new JCheckBoxMenuItem( Language.getText("editor.line-wrap-enabled") );
        item.setBorder(new EmptyBorder(0, 10, 0, 0));
        item.setPreferredSize(new Dimension(item.getPreferredSize().width, 20));
        class Updater implements ChangeListener, PreferenceChangeListener {
            public void stateChanged(ChangeEvent e) {
                preferencesNode.put("line-wrap-enabled", item.isSelected() ? Boolean.TRUE : Boolean.FALSE);
            }

            public void preferenceChange(PreferenceChangeEvent e) {
                // The default here is the constructor's defaultValue, so while the preference
                // is unset the checkbox matches the actual wrap state.
                item.setSelected(preferencesNode.getBoolean("line-wrap-enabled", defaultValue));
            }
        };
        Updater updater = new Updater();
        updater.preferenceChange(null);
        item.addChangeListener(updater);
        preferencesListeners.add(updater);
        return item;
	}
}
