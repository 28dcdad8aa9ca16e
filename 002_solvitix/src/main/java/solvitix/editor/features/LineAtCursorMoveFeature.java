/*
 * Keeps a line-moving helper attached to the text component only while the
 * "line-at-cursor-mover-enabled" preference is true. A preference listener does the switching and
 * is handed to the disposables for removal; a null event is treated as a request to re-read the
 * preference.
 */
package solvitix.editor.features;

import javax.swing.text.JTextComponent;

import solvitix.util.Disposal;

import torn.editor.features.LineAtCursorMover;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

public class LineAtCursorMoveFeature
{
	public static void install(final JTextComponent textComponent, final Preferences preferencesNode, Disposables disposables)
	{
		disposables.add(Disposal.addPreferenceChangeListenerAndDisposal(
			preferencesNode,
			new PreferenceChangeListener()
			{
				LineAtCursorMover lineAtCursorMover;
				
				public void preferenceChange(PreferenceChangeEvent e)
				{
					if (e == null)
						updateEnabled();
					else if ("line-at-cursor-mover-enabled".equals(e.getKey()))
						updateEnabled();
				}

				void updateEnabled()
				{
					boolean enabled = preferencesNode.getBoolean(
						"line-at-cursor-mover-enabled", false);

					// The preference defaults to false, so a missing key leaves the mover off. The
					// single mover instance is reused across toggles, and it is only uninstalled
					// if one exists and reports a bound text component.
					if (enabled)
					{
						if (lineAtCursorMover == null)
							lineAtCursorMover = new LineAtCursorMover();
						lineAtCursorMover.install(textComponent);
					}
					else if (lineAtCursorMover != null && lineAtCursorMover.getTextComponent() != null)
						lineAtCursorMover.uninstall(textComponent);
				}
			}, true));
	}
}
