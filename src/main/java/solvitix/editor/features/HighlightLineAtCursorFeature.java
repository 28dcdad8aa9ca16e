/*
 * Turns the current-line highlight on and off for one text component as preferences change. A
 * single anonymous listener is registered on the preferences node, with its removal handed to the
 * disposables. It keeps one lazily made highlighter: the enabled key installs or uninstalls it,
 * the color key recolors it, and a null event is handled like an enabled change.
 */
package solvitix.editor.features;

import java.awt.Color;

import javax.swing.text.JTextComponent;

import solvitix.util.Disposal;

import torn.editor.features.LineAtCursorHighlighter;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

/**
 *  Highlight line at cursor
 */
public class HighlightLineAtCursorFeature implements MultiLanguageFeature
{
    public static void install(final JTextComponent textComponent, final Preferences preferencesNode, Disposables disposables)
    {
        disposables.add(Disposal.addPreferenceChangeListenerAndDisposal(preferencesNode, new PreferenceChangeListener()
        {
            // Created on the first enable and kept afterwards, so later toggles reuse the same
            // instance and its color.
            private LineAtCursorHighlighter highlighter;


            public void preferenceChange(PreferenceChangeEvent e)
            {
                if (e == null)
                    updateEnabled();
                else if ("highlight-line-at-cursor-enabled".equals(e.getKey()))
                    updateEnabled();
                else if ("highlight-line-at-cursor-color".equals(e.getKey()))
                    updateColor();
            }


            void updateEnabled()
            {
                // A missing preference counts as disabled.
                boolean enabled = preferencesNode.getBoolean("highlight-line-at-cursor-enabled", false);

                if (enabled)
                {
                    if (highlighter == null)
                    {
                        highlighter = new LineAtCursorHighlighter();
                        // The color is read here only at creation; later color changes arrive
                        // through updateColor.
                        highlighter.setHighlighterColor((Color) preferencesNode.get("highlight-line-at-cursor-color"));
                    }
                    
                    highlighter.install(textComponent);
                }
                else
                {
                    // A null getTextComponent means the highlighter is not attached, so uninstall
                    // is skipped when it was never installed or was already removed.
                    if (highlighter != null && highlighter.getTextComponent() != null)
                        highlighter.uninstall(textComponent);
                }
            }


            void updateColor()
            {
                // Before the first enable there is no highlighter to recolor; the current color is
                // read when it is created.
                if (highlighter != null)
                    highlighter.setHighlighterColor((Color) preferencesNode.get("highlight-line-at-cursor-color"));
            }

        }, true));
    }
}
