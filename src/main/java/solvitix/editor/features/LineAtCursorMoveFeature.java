/*
 * Toggles a LineAtCursorMover on one text component according to the
 * "line-at-cursor-mover-enabled" preference. A listener on the preferences node, whose removal is
 * kept in the disposables, re-reads the flag on that key or on a null event. The mover is created
 * on the first enable and reused afterwards. It is uninstalled only while getTextComponent shows
 * it attached.
 */
package solvitix.editor.features;

import javax.swing.text.JTextComponent;

import solvitix.util.Disposal;

import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

public final class LineAtCursorMoveFeature implements MultiLanguageFeature
{
    /**
     * Only the static install is used; the class cannot be instantiated.
     */
    private LineAtCursorMoveFeature()
    {
    }

    public static void install(final JTextComponent textComponent, final Preferences preferencesNode, Disposables disposables)
    {
        disposables.add(Disposal.addPreferenceChangeListenerAndDisposal(preferencesNode, new PreferenceChangeListener()
        {
            private LineAtCursorMover lineAtCursorMover;

            public void preferenceChange(PreferenceChangeEvent e)
            {
                if (e == null || "line-at-cursor-mover-enabled".equals(e.getKey()))
                    updateEnabled();
            }

            void updateEnabled()
            {
                // A missing preference counts as disabled.
                boolean enabled = preferencesNode.getBoolean("line-at-cursor-mover-enabled", false);

                if (enabled)
                {
                    if (lineAtCursorMover == null)
                    {
                        lineAtCursorMover = new LineAtCursorMover();
                    }
                    lineAtCursorMover.install(textComponent);
                } else
                {
                    if (lineAtCursorMover != null && lineAtCursorMover.getTextComponent() != null)
                        lineAtCursorMover.uninstall(textComponent);
                }
            }
        }, true));
    }
}
