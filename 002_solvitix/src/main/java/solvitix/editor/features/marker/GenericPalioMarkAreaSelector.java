/*
 * Chooses the fragment to highlight around a caret position in a syntax document, picking a
 * bracket matcher or an HTML matcher from the style of the token at that position. For the
 * "PalioDefault" style the bracket matcher's result is returned, and for the four HTML-related
 * styles the HTML matcher's. For any other style a bracket match is kept only if the token at its
 * start has the same style as the caret token. Both matchers are static and shared by all
 * instances.
 */
package solvitix.editor.features.marker;

import javax.swing.text.Document;

import torn.editor.common.Fragment;
import torn.editor.marker.BracketMarkAreaSelector;
import torn.editor.marker.HTMLMarkAreaSelector;
import torn.editor.marker.MarkAreaSelector;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenInfo;

public class GenericPalioMarkAreaSelector implements MarkAreaSelector {

    private static final HTMLMarkAreaSelector htmlMarkAreaSelector = new HTMLMarkAreaSelector();
    private static final BracketMarkAreaSelector bracketMarkAreaSelector = new BracketMarkAreaSelector();

    static {
        // Pairs are given as opening and closing characters in turn, so only round, square and
        // curly brackets match.
        bracketMarkAreaSelector.setBrackets(new char[]{
                '(', ')',
                '[', ']',
                '{', '}',
        });
    }

    public Fragment getFragmentToMark(Document _document, int current_position) {
        // Without a syntax document that has a tokenizer there are no token styles to choose by,
        // so nothing is marked.
        if (_document instanceof SyntaxDocument == false || ((SyntaxDocument) _document).getTokenizer() == null)
            return null;
        SyntaxDocument document = (SyntaxDocument) _document;
        TokenInfo t = document.getTokenInfoForPosition(current_position);
        if (t.getTokenStyle().equals("PalioDefault")) {
            final String style = t.getTokenStyle();
            Fragment fragment = bracketMarkAreaSelector.getFragmentToMark(document, current_position);
            if (fragment == null
                    || !document.getTokenInfoForPosition(fragment.getStartOffset()).getTokenStyle().equals(style)) {
                return bracketMarkAreaSelector.getFragmentToMark(document, current_position);
            } else {
                return fragment;
            }
        } else if (t.getTokenStyle().equals("HtmlDefault") || t.getTokenStyle().equals("TagMarker")
                || t.getTokenStyle().equals("HtmlTag") || t.getTokenStyle().equals("HtmlAttribute")) {
            final String style = t.getTokenStyle();
            Fragment fragment = htmlMarkAreaSelector.getFragmentToMark(document, current_position);
            if (fragment == null
                    || !document.getTokenInfoForPosition(fragment.getStartOffset()).getTokenStyle().equals(style)) {
                return htmlMarkAreaSelector.getFragmentToMark(document, current_position);
            } else {
                return fragment;
            }
        } else {
            // For example, with the caret in a token of some other style, a bracket match whose
            // start token has a different style yields null.
            final String style = t.getTokenStyle();
            Fragment fragment = bracketMarkAreaSelector.getFragmentToMark(document, current_position);
            if (fragment == null
                    || !document.getTokenInfoForPosition(fragment.getStartOffset()).getTokenStyle().equals(style)) {
                return null;
            } else {
                return fragment;
            }
        }
    }
}
