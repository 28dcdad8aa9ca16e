/*
 * Switches the line clone-or-delete-at-cursor helper on or off for one text component, following a
 * boolean preference. The listener that does this is registered through Disposal and handed to the
 * given disposables.
 */
package solvitix.editor.features;

import javax.swing.text.JTextComponent;

import solvitix.util.Disposal;

import torn.editor.features.LineAtCursorClonerOrDeleter;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

public class CloneOrDeleteLineAtCursorFeature {
	
	//--------------------------------------------------------------------------------------

	public static void install(final JTextComponent textComponent,final Preferences preferencesNode, Disposables disposables) {
		disposables.add(
			Disposal.addPreferenceChangeListenerAndDisposal(
				preferencesNode,
				new PreferenceChangeListener() {

					// Created on the first enable and reused by every later toggle.
					LineAtCursorClonerOrDeleter lineAtCursorClonerOrDeleter;

					public void preferenceChange(PreferenceChangeEvent e) {
						// A null event is treated as a full refresh; other events refresh only
						// when the enable key changed.
						if (e == null)
							updateEnabled();
						else if ("line-cloner-or-deleter-at-cursor-enabled".equals(e.getKey()))
							updateEnabled();
					}


					void updateEnabled() {
						boolean enabled = preferencesNode.getBoolean("line-cloner-or-deleter-at-cursor-enabled", false);
						
						if (enabled) {
							if (lineAtCursorClonerOrDeleter == null)
								lineAtCursorClonerOrDeleter = new LineAtCursorClonerOrDeleter();
							
							// Install runs each time the preference reports enabled, even when the
							// helper is already attached.
							lineAtCursorClonerOrDeleter.install(textComponent);

						} else {
							// Uninstalls only when the helper exists and is still attached to a
							// component.
							if (lineAtCursorClonerOrDeleter != null
							  && lineAtCursorClonerOrDeleter.getTextComponent() != null)
							
								lineAtCursorClonerOrDeleter.uninstall(textComponent);
						}
					}
				},
				true));							
	}
		
	//--------------------------------------------------------------------------------------
	
}
