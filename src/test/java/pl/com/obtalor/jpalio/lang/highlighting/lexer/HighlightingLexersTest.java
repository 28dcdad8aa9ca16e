/*
 * Runs each highlighting lexer over short texts and compares the sequence of token types it
 * returns. The helper also joins the tokens' texts and requires them to equal the input, so no
 * character may be dropped or repeated. Each call gives a new lexer its input through
 * setCharStream.
 */
package pl.com.obtalor.jpalio.lang.highlighting.lexer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.Token;
import org.junit.jupiter.api.Test;

/**
 * The highlighting lexers give the token types that the highlighting styles and HighlightCorrector
 * look up by number (the literals below), and cover every character, since the tokenizers add the
 * token lengths up.
 */
class HighlightingLexersTest {

    /**
     * Tokens are read until EOF, and the EOF token is not included in the result.
     */
    private static List<Integer> types(Lexer lexer, String text) {
        lexer.setCharStream(new ANTLRStringStream(text));
        List<Integer> types = new ArrayList<Integer>();
        StringBuilder covered = new StringBuilder();
        for (Token token = lexer.nextToken(); token.getType() != Token.EOF; token = lexer.nextToken()) {
            covered.append(token.getText());
            types.add(token.getType());
        }
        // Fails whenever a character was skipped or doubled, since the joined token texts would
        // then differ from the input.
        assertEquals(text, covered.toString());
        return types;
    }

    @Test
    void palioLanguages() {
        // The same "$module." start yields a different single token depending on whether "("
        // follows.
        assertEquals(List.of(18), types(new PalioLexer(), "$module.method("));
        assertEquals(List.of(19), types(new PalioLexer(), "$module."));
        assertEquals(List.of(13, 17, PalioLexer.OTHER), types(new PalioLexer(), "$*code.sub()"));
        int space = PalioLexer.WHITESPACE;
        // WHITESPACE tokens separate the constructs, so each construct's type sits at an even
        // position in the list.
        assertEquals(List.of(14, space, 21, space, 22, space, 44, space, 8, space, 4),
                types(new PalioLexer(), "$*12 $@local $global $== $#{name} $/* c $*/"));
        // The parameter text has no spaces, so the type name, date, numbers and null run together,
        // and the separators come back as tokens of their own.
        assertEquals(List.of(20, PalioParameterLexer.OTHER, 24, 43, 26, 43, 26, 27),
                types(new PalioParameterLexer(), "Long)2008-01-31,-1.5,12null"));
        assertEquals(List.of(38, 70, 15, 18, SuperPalioLexer.OTHER, 10, 70, 35, 39, SuperPalioLexer.OTHER, 4),
                types(new SuperPalioLexer(), "@x=(Long)$*page+text.format($name)//c"));
    }

    @Test
    void pageLanguages() {
        assertEquals(List.of(232, 127, 227, 127, HtmlLexer.OTHER, 233, 127, 234, 4),
                types(new HtmlLexer(), "<div class=</div><!-- c"));
        // The text mixes a unit suffix, a non-ASCII letter and a comment ended by a newline; all
        // of it must still be covered by tokens.
        assertEquals(List.of(62, JavaScriptLexer.WHITESPACE, 73, JavaScriptLexer.OTHER, 71, 73, 117, 5,
                JavaScriptLexer.WHITESPACE, 84, 4, 85),
                types(new JavaScriptLexer(), "var w=2pxą//c\n</script>"));
        assertEquals(List.of(11, 18, 18, 4), types(new CssLexer(), "div.box#main/*c*/"));
        int separator = CssStyleLexer.SEPARATOR;
        // Property names and values come back with a SEPARATOR token between each pair, for both
        // ":" and ";".
        assertEquals(List.of(121, separator, 287, separator, 292, separator, 298, separator, 121, separator, 6),
                types(new CssStyleLexer(), "color:red;-moz-box-shadow:2px;background:#fff"));
    }

    @Test
    void codeLanguages() {
        assertEquals(List.of(58, JavaLexer.WHITESPACE, JavaLexer.IDENTIFIER, JavaLexer.OTHER, 58, 60, 4),
                types(new JavaLexer(), "int i;intą/* c */"));
        assertEquals(List.of(63, GroovyLexer.WHITESPACE, 4), types(new GroovyLexer(), "def /* c"));
        int space = SqlLexer.WHITESPACE;
        assertEquals(List.of(207, space, 240, SqlLexer.OTHER, 333, SqlLexer.OTHER, space, 320, space, 334, 329, 332, space, 31),
                types(new SqlLexer(), "select count(a) is 1asc\u0105 -- c"));
        // Three lines: a comment line, a key separated by " = ", and a key separated from its
        // value by a single space.
        assertEquals(List.of(4, 7, 5, 10, 8, 10, 6, 7, 5, 10, 6),
                types(new PropertiesLexer(), "# c\nkey = a value\nk2 v"));
    }
}
