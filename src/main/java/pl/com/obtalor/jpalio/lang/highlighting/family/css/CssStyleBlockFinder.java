/*
 * Scans CSS style content under browser context 78243 until either a nested construct is
 * recognised or a closing brace ends the style. At each position it first asks blockFinderFamily
 * for a finder accepting the text; a match stops the scan there and hands control to that finder,
 * with 78243 still pushed. A '}' ends the style only when isNoRightBraceLeftForCssStyle finds no
 * 138423 entry in the browser stack, and then the context is popped. isStartText selects this
 * finder purely from the top context.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.css;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class CssStyleBlockFinder extends BlockFinder {

    public CssStyleBlockFinder() {
    }

    @Override
    public BlockFinderResult findBlocks(
            ParagraphContext paragraphContext, char[] text, int offset,
            int length, SyntaxDocument document) {
        paragraphContext.setLastContextType(true);
        // Pushed before the loop so that finders tested through the family see 78243 as the top
        // browser context.
        paragraphContext.addBrowserContext(78243);
        int blockLength = 0;
        for (int i = offset; i < length; i++) {
            // The family is asked before the end test, so a character another finder accepts is
            // handed over even if it is a '}'.
            BlockFinder blockFinder = blockFinderFamily.getBlockFinderAcceptingText(
                    paragraphContext,
                    text,
                    i,
                    length);

            if (blockFinder != null) {
                // The returned end excludes position i, so the next finder starts exactly on the
                // text it accepted.
                return new BlockFinderResult(offset + blockLength, blockFinder);
            }
            if (isEndText(text, i, length, paragraphContext)) {
                // The '}' itself is not counted in blockLength, so the returned end stops just
                // before it.
                paragraphContext.removeContext();
                return new BlockFinderResult(offset + blockLength, null);
            }

            blockLength += 1;
        }
        // Without a matching finder or closing brace the whole remaining text up to length belongs
        // to the style and 78243 stays pushed.
        return new BlockFinderResult(offset + blockLength, null);
    }

    /**
     * Ignores the text entirely and checks the top context through getLastContext, not a
     * browser-specific getter.
     */
    public static boolean isStartText(char[] text, int offset, int length,
                                      ParagraphContext paragraphContext) {
        return (paragraphContext.getLastContext() == 78243);
    }

    public static boolean isEndText(char[] text, int offset, int length,
                                    ParagraphContext paragraphContext) {
        return text[offset] == '}' && isNoRightBraceLeftForCssStyle(paragraphContext);
    }

    /**
     * Returns false as soon as 138423 appears anywhere in the browser stack, scanning from the
     * top; the codes 78243, 140429 and 142435 are passed over, and any other code does not change
     * the result either.
     */
    private static boolean isNoRightBraceLeftForCssStyle(ParagraphContext paragraphContext) {
        List<Integer> browserContext = paragraphContext.getBrowserLexerContext();
        for (int i = browserContext.size() - 1; i >= 0; i--) {
            int context = browserContext.get(i);
            if (context == 78243 || context == 140429 || context == 142435) {
                continue;
            }
            if (context == 138423) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getLanguageType() {
        // Matches the code pushed in findBlocks and tested in isStartText and
        // isNoRightBraceLeftForCssStyle.
        return 78243;
    }
}
