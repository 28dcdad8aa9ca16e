/*
 * Checks that the combined HTML and Palio tokenizer gives each character of a line the expected
 * style name. It also checks that the state left after one line carries an open construct into the
 * next line: a Palio brace block, a script comment or an HTML comment. Each test feeds lines
 * through assertStyles, passing the previous line's TokenSet state as the context, or null for a
 * fresh start.
 */
package solvitix.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;

import torn.editor.syntax.TokenSet;
import torn.editor.syntax.Tokenizer;

class HighlightingTest {

    /**
     * One shared tokenizer is enough because each call passes its starting context explicitly.
     */
    private final Tokenizer<ParagraphContext> tokenizer = TokenizerFactory.getHtmlPalioTokenizer();

    /**
     * The styles array is indexed by character offset, and a null entry leaves that offset
     * unchecked. The returned token set lets a caller pass getState() on as the context of the
     * following line.
     */
    private TokenSet<ParagraphContext> assertStyles(ParagraphContext context, String text, String... styles) {
        char[] line = text.toCharArray();
        TokenSet<ParagraphContext> tokens = tokenizer.tokenizeLine(context, line, 0, line.length, 0, null);
        for (int offset = 0; offset < styles.length; offset++) {
            if (styles[offset] != null) {
                int type = tokens.getTokenType(tokens.getTokenIndexAtPosition(offset));
                assertEquals(styles[offset], tokenizer.getStyleName(type), "style at " + offset + " of " + text);
            }
        }
        // Besides the per-offset styles, every line must be covered by tokens up to its very end,
        // so a construct cut off at the end of a line cannot leave trailing characters unstyled.
        assertEquals(line.length, tokens.getTokenEndOffset(tokens.getTokenCount() - 1));
        return tokens;
    }

    @Test
    void palioInHtmlGetsTheStylesOfBothLanguages() {
        // Offsets trace as 0 '<' TagMarker, 1 'b' HtmlTag, 2 '>' TagMarker, 3 'H' HtmlDefault, 6
        // '$' PalioGlobalVariable, 8 '<' TagMarker, 10 'b' HtmlTag and 11 '>' TagMarker.
        assertStyles(null, "<b>Hi $x</b>", "TagMarker", "HtmlTag", "TagMarker", "HtmlDefault", null, null,
                "PalioGlobalVariable", null, "TagMarker", null, "HtmlTag", "TagMarker");
    }

    @Test
    void htmlInsideAPalioBraceBlockOnTheNextLine() {
        // The line stops inside "{", so its state must still be inside a Palio block. Offsets
        // trace as 0 '$' PalioMethod, 3 '(' PalioDefault, 4 '$' PalioGlobalVariable and 8 '{'
        // PalioDefault.
        TokenSet<ParagraphContext> first = assertStyles(null, "$if($x, {", "PalioMethod", null, null,
                "PalioDefault", "PalioGlobalVariable", null, null, null, "PalioDefault");
        // Inside the carried block the HTML tag is still styled as HTML (0 '<', 1 'i', 5 '<'), and
        // "$y" at 3 is a Palio variable. The closing "}" and ")" at 9 and 10 are back in
        // PalioDefault.
        assertStyles(first.getState(), "<i>$y</i>})", "TagMarker", "HtmlTag", null, "PalioGlobalVariable", null,
                "TagMarker", null, null, null, "PalioDefault", "PalioDefault");
    }

    @Test
    void partialStyleTagsAtTheEndOfALine() {
        // Only offset 0 is checked here, so these cases rest mainly on the end-of-line coverage
        // check in assertStyles, with a partial closing tag left at the end of each line.
        assertStyles(null, "<b>x</b><st", "TagMarker");
        assertStyles(null, "<style>a</s", "CssDefault");
    }

    @Test
    void scriptCommentLineEndingWithAnAsterisk() {
        TokenSet<ParagraphContext> first = assertStyles(null, "<script>/* doc", "TagMarker");
        // The middle line ends with "*", and the comment must stay open after it; the first
        // character of the line is still comment.
        TokenSet<ParagraphContext> second = assertStyles(first.getState(), " * line *", "JavaScriptComment");
        assertStyles(second.getState(), " */ x", "JavaScriptComment", "JavaScriptComment", "JavaScriptComment",
                "JavaScriptDefault", "JavaScriptDefault");
    }

    @Test
    void openHtmlCommentLineEndingWithADash() {
        TokenSet<ParagraphContext> first = assertStyles(null, "<!-- c", "HtmlComment");
        // A trailing "-" must not be read as the start of "-->", so all three characters of "x -"
        // stay HtmlComment.
        assertStyles(first.getState(), "x -", "HtmlComment", "HtmlComment", "HtmlComment");
    }

    @Test
    void lineEndingWithALoneDollarSign() {
        // A "$" as the last character of a line, with nothing after it, is styled PalioDefault
        // while the preceding text stays HtmlDefault.
        assertStyles(null, "ab $", "HtmlDefault", "HtmlDefault", "HtmlDefault", "PalioDefault");
    }
}
