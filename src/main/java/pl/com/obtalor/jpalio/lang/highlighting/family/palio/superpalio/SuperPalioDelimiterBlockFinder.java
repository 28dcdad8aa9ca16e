/*
 * Opens and closes a SuperPalio expression written as ${ ... } in browser-side text. On ${ it
 * pushes 46143 and then 44137 and consumes two characters. On a } whose top two server contexts
 * are 46143 under 44137, it pops both and consumes one character. isStartText combines the two
 * tests so that either delimiter is routed here. The closing test reads the server stack list
 * directly because it needs the two top entries.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.palio.superpalio;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class SuperPalioDelimiterBlockFinder extends BlockFinder {
    @Override
    public BlockFinderResult findBlocks(ParagraphContext paragraphContext,
                                        char[] text,
                                        int offset,
                                        int length,
                                        SyntaxDocument document) {

        paragraphContext.setLastContextType(false);

        // ${
        if(isStartCharacters(text, offset, length, paragraphContext)) {
            // 46143 marks the delimiter and 44137 above it starts the expression body, which is
            // the pair isEndCharacter looks for.
            paragraphContext.addServerContext(46143);
            paragraphContext.addServerContext(44137);
            return new BlockFinderResult(offset + 2, null);
        }
        // }
        if(isEndCharacter(text[offset], paragraphContext)) {
            // The two pops undo the two pushes. isEndCharacter has just confirmed that 44137 is on
            // top with 46143 beneath it.
            paragraphContext.removeLastContextFromServer();
            paragraphContext.removeLastContextFromServer();
            return new BlockFinderResult(offset + 1, null);
        }

        // Neither delimiter, so nothing is consumed.
        return new BlockFinderResult(offset, null);
    }

    public static boolean isStartText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
        return isStartCharacters(text, offset, length, paragraphContext) || isEndCharacter(text[offset], paragraphContext);
    }

    /**
     * Only opens from browser contexts 2007, 4013 or 1. The characters left after offset are
     * checked, so offset + 1 is in range.
     */
    private static boolean isStartCharacters(char[] text, int offset, int length, ParagraphContext paragraphContext) {
        return length - offset >= 2 && text[offset] == '$' && text[offset + 1] == '{'
                && (paragraphContext.getLastContextOnBrowser() == 2007
                || paragraphContext.getLastContextOnBrowser() == 4013
                || paragraphContext.getLastContextOnBrowser() == 1);
    }

    public static boolean isEndText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
        return true;
    }

    private static boolean isEndCharacter(char character, ParagraphContext paragraphContext) {
        if(character == '}') {
            // Fewer than two entries cannot hold the pair, so size >= 2 guards the get calls. A }
            // with 102315 or another context on top returns false here and is left to other
            // finders.
            int size = paragraphContext.getServerLexerContext().size();

            if(size >= 2) {
                int lastContext = paragraphContext.getServerLexerContext().get(size - 1).intValue();
                int previousContext = paragraphContext.getServerLexerContext().get(size - 2).intValue();

                if( lastContext == 44137
                        && previousContext == 46143) {
                    return true;
                }
            }

        }

        return false;
    }

    @Override
    public int getLanguageType() {
        return 46143;
    }
}
