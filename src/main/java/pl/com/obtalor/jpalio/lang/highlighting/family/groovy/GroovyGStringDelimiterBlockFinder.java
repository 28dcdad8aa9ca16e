/*
 * Handles the "${" that opens and the '}' that closes an expression embedded in a Groovy string.
 * On "${" with a top server context of 26079 or 28085 it pushes 54169 and then 38115 and consumes
 * two characters, so the expression is scanned as plain code. On a '}' whose server stack ends
 * with 54169, 38115 it pops both and consumes one character, leaving the enclosing string context
 * on top. isStartText accepts either case.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.groovy;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class GroovyGStringDelimiterBlockFinder extends BlockFinder {

    public GroovyGStringDelimiterBlockFinder() {
    }

    @Override
    public BlockFinderResult findBlocks(
            ParagraphContext paragraphContext, char[] text, int offset,
            int length, SyntaxDocument document) {

        paragraphContext.setLastContextType(false);
        if (isStartCharacters(text, offset, length, paragraphContext)) {
            // 54169 sits beneath 38115 so that isEndCharacter can tell the expression's closing
            // brace from other braces in plain code.
            paragraphContext.addServerContext(54169);
            paragraphContext.addServerContext(38115);
            return new BlockFinderResult(offset + 2, null);
        } else if (isEndCharacter(text[offset], paragraphContext)) {
            // Two pops undo exactly the two pushes made for "${".
            paragraphContext.removeLastContextFromServer();
            paragraphContext.removeLastContextFromServer();
            return new BlockFinderResult(offset + 1, null);
        } else {
            // A zero-length result when neither delimiter is at offset.
            return new BlockFinderResult(offset, null);
        }
    }

    public static boolean isStartText(char[] text, int offset, int length,
                                      ParagraphContext paragraphContext) {
        return isStartCharacters(text, offset, length, paragraphContext) || isEndCharacter(text[offset], paragraphContext);
    }

    private static boolean isStartCharacters(char[] text, int offset, int length, ParagraphContext paragraphContext) {
        // The length check guards the read of text[offset + 1]; e.g. a '$' at the last position is
        // rejected before the second character is read.
        return (length - offset) >= 2
                && text[offset] == '$'
                && text[offset + 1] == '{'
                && (paragraphContext.getLastContextOnServer() == 26079
                || paragraphContext.getLastContextOnServer() == 28085);
    }

    public static boolean isEndText(char[] text, int offset, int length,
                                    ParagraphContext paragraphContext) {
        return true;
    }

    /**
     * Only a '}' whose top two server contexts are exactly 38115 over 54169 counts; the size check
     * guards both get calls.
     */
    private static boolean isEndCharacter(char character, ParagraphContext paragraphContext) {
        if (character == '}') {
            int size = paragraphContext.getServerLexerContext().size();
            if (size >= 2 &&
                    paragraphContext.getServerLexerContext().get(size - 1).intValue() == 38115 &&
                    paragraphContext.getServerLexerContext().get(size - 2).intValue() == 54169) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getLanguageType() {
        return 54169;
    }
}
