/*
 * Paints the search matches of each drawn line of a text component in a color taken from
 * preferences. One local class acts as the component's highlighter, as a preference listener and
 * as a listener for the search feature's "matchedText" property. Enabling starts listening to the
 * search feature and builds the painter. Each search change swaps in the new resolver and
 * repaints, and during painting the resolver is asked for the matches in the line text, each of
 * which goes to the painter. Disabling stops listening and clears the resolver, which turns match
 * painting off.
 */
package solvitix.editor.features;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Segment;
import javax.swing.text.View;

import solvitix.util.Disposal;

import torn.editor.common.Fragment;
import torn.editor.common.SegmentCache;
import torn.editor.search.MatchedTextResolver;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

/**
 *  This class highlights matching text in editor window
 */
public class HighlightMatchingTextFeature implements MultiLanguageFeature
{

    public static void install(final JTextComponent textComponent, final SearchFeature searchFeature, final Preferences preferencesNode, Disposables disposables)
    {
        final class HighlightHandler extends DefaultHighlighter implements PreferenceChangeListener, PropertyChangeListener
        {
            /**
             * Mirrors the enabled preference; updateColor builds a painter only while this is
             * true.
             */
            boolean enabled;
            /**
             * Null whenever highlighting is off, which is the condition paintLayeredHighlights
             * checks.
             */
            MatchedTextResolver matchedText;
            LayeredHighlighter.LayerPainter painter;

            // ======== override methods of DefaultHighlighter ==========
            public void paintLayeredHighlights(Graphics g, int startOffset, int endOffset, Shape viewBounds, JTextComponent editor, View view)
            {
                // Matches are painted before the regular layered highlights, so those are drawn on
                // top of them.
                if (matchedText != null)
                    paintMatchingTextHighlights(g, startOffset, endOffset, viewBounds, editor, view);

                super.paintLayeredHighlights(g, startOffset, endOffset, viewBounds, editor, view);
            }


            // ===== call painter, paint matched text highlights ======
            void paintMatchingTextHighlights(Graphics g, int startOffset, int endOffset, Shape viewBounds, JTextComponent editor, View view)
            {
                Fragment[] matchedFragments;
                // A borrowed buffer, returned in the finally block on every path, including the
                // early return.
                Segment text = SegmentCache.getSegment();

                try
                {
                    // Taken as the line being painted; the whole element is scanned regardless of
                    // the startOffset and endOffset passed in.
                    Element line = view.getElement();
                    int line_p0 = line.getStartOffset();
                    // Despite its name this is a length, not an end offset: for an element
                    // spanning 10 to 15 it is 5.
                    int line_p1 = line.getEndOffset() - line_p0;

                    editor.getDocument().getText(line_p0, line_p1, text);

                    // Fragment offsets are relative to the line text, hence the shift by line_p0
                    // below: a fragment 2..4 in a line starting at 10 paints 12..14.
                    matchedFragments = matchedText.getMatches(text.array, text.offset, text.count);
                    if (matchedFragments == null)
                        return;

                    for (int i = 0; i < matchedFragments.length; i++)
                    {
                        Fragment fragment = matchedFragments[i];
                        int frag_p0 = line_p0 + fragment.getStartOffset();
                        int frag_p1 = line_p0 + fragment.getEndOffset();

                        painter.paintLayer(g, frag_p0, frag_p1, viewBounds, editor, view);
                    }
                }
                catch (BadLocationException ignore)
                {
                }
                finally
                {
                    SegmentCache.releaseSegment(text);
                }
            }


            // ==== listening to search feature changes ===========
            public void propertyChange(PropertyChangeEvent e)
            {
                // Runs on each "matchedText" change; the repaint clears old matches and shows the
                // new ones.
                matchedText = searchFeature.getMatchedText();
                textComponent.repaint();
            }


            // ===== implementation of torn.prefs.PreferenceChangeListener =========
            public void preferenceChange(PreferenceChangeEvent e)
            {
                if (e == null)
                    updateEnabled();
                else if ("highlight-matching-text-enabled".equals(e.getKey()))
                    updateEnabled();
                else if ("highlight-matching-text-color".equals(e.getKey()))
                    updateColor();
            }


            void updateEnabled()
            {
                // Unlike the line highlight flag, a missing value here means enabled.
                enabled = preferencesNode.getBoolean("highlight-matching-text-enabled", true);
                if (enabled)
                {
                    // Read once here because the listener reports only later changes.
                    matchedText = searchFeature.getMatchedText();
                    searchFeature.addPropertyChangeListener("matchedText", this);
                    // Runs after enabled is set, so a painter exists once matchedText is non-null.
                    updateColor();
                }
                else
                {
                    // Cleared so that any paint before re-enabling skips match painting.
                    matchedText = null;
                    searchFeature.removePropertyChangeListener("matchedText", this);
                }

                textComponent.repaint();
            }


            void updateColor()
            {
                if (enabled)
                {
                    Color color = (Color) preferencesNode.get("highlight-matching-text-color");
                    painter = new DefaultHighlightPainter(color);
                }
            }

        }

        final HighlightHandler highlightHandler = new HighlightHandler();

        // listen to changes in preferences
        disposables.add(Disposal.addPreferenceChangeListenerAndDisposal(preferencesNode, highlightHandler, true));
        // Replaces the component's current highlighter, so any other highlights must be added to
        // this one.
        textComponent.setHighlighter(highlightHandler);
    }
}
