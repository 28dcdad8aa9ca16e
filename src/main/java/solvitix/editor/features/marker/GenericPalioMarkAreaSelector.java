/*
 * Picks the fragment to highlight around the caret in a syntax-coloured document, using the style
 * of the token under the caret to choose between the shared HTML selector and the shared bracket
 * selector. Documents that are not SyntaxDocument, or that have no tokenizer, get null.
 */
package solvitix.editor.features.marker;

import javax.swing.text.Document;

import solvitix.editor.features.PalioFeature;

import torn.editor.common.Fragment;
import torn.editor.marker.BracketMarkAreaSelector;
import torn.editor.marker.HTMLMarkAreaSelector;
import torn.editor.marker.MarkAreaSelector;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenInfo;

public class GenericPalioMarkAreaSelector implements MarkAreaSelector, PalioFeature {
    private static final HTMLMarkAreaSelector htmlMarkAreaSelector =
            new HTMLMarkAreaSelector();
    /**
     * Both selectors are static and shared by all instances; the static block limits bracket
     * matching to round, square and curly brackets.
     */
    private static final BracketMarkAreaSelector bracketMarkAreaSelector =
            new BracketMarkAreaSelector();

    static {
        bracketMarkAreaSelector.setBrackets(new char[]{'(', ')', '[', ']', '{', '}'});
    }

    public Fragment getFragmentToMark(Document _document, int caret) {
        if (_document instanceof SyntaxDocument) {
            // Without a tokenizer no token styles exist, so no style-based choice can be made.
            if (((SyntaxDocument) _document).getTokenizer() == null) {
                return null;
            }
            SyntaxDocument document = (SyntaxDocument) _document;
            TokenInfo actualToken = document.getTokenInfoForPosition(caret);
            final String style;
            if (actualToken.getTokenStyle().equals("PalioDefault")) {
                style = actualToken.getTokenStyle();
                Fragment fragment = bracketMarkAreaSelector.getFragmentToMark(document, caret);
                if (fragment != null) {
                    // The fragment is kept only when its start lies in a token with the same style
                    // as the caret's token, so matching does not jump between code and other text.
                    if (document.getTokenInfoForPosition(
                            fragment.getStartOffset()).getTokenStyle().equals(style)) {
                        return fragment;
                    }
                }
                // If the style check fails, the bracket selector's fragment is returned anyway, so
                // this style is not filtered.
                return bracketMarkAreaSelector.getFragmentToMark(document, caret);
            } else if (actualToken.getTokenStyle().equals("HtmlDefault") ||
                    actualToken.getTokenStyle().equals("TagMarker") ||
                    actualToken.getTokenStyle().equals("HtmlTag") ||
                    actualToken.getTokenStyle().equals("HtmlAttribute")) {
                style = actualToken.getTokenStyle();
                Fragment fragment = htmlMarkAreaSelector.getFragmentToMark(document, caret);
                if (fragment != null) {
                    if (document.getTokenInfoForPosition(
                            fragment.getStartOffset()).getTokenStyle().equals(style)) {
                        return fragment;
                    }
                }
                return htmlMarkAreaSelector.getFragmentToMark(document, caret);
            } else {
                // For any other style, a bracket fragment is returned only when it starts in the
                // same style, for example a bracket inside a string literal matching another in
                // the same string; otherwise the result is null.
                style = actualToken.getTokenStyle();
                Fragment fragment = bracketMarkAreaSelector.getFragmentToMark(document, caret);
                if (fragment != null) {
                    if (document.getTokenInfoForPosition(
                            fragment.getStartOffset()).getTokenStyle().equals(style)) {
                        return fragment;
                    }
                }
            }
            return null;
        }
        return null;
    }
}
