/*
 * Handles a single '{' or '}' in palio code by changing the server context stack, and consumes
 * exactly that one character. An opening brace pushes 96297, the same code getLanguageType
 * reports. A closing brace pops whichever contexts it ends. isStartText decides when a brace
 * belongs to this finder rather than to HTML, CSS or super palio code, using both the server and
 * browser context stacks.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.palio;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class PalioBraceBlockFinder extends BlockFinder {

    @Override
    public BlockFinderResult findBlocks(ParagraphContext paragraphContext,
            char text[],
            int offset,
            int length,
            SyntaxDocument contextDocument) {

        paragraphContext.setLastContextType(false);
        if (text[offset] == '{') {
            paragraphContext.getLastContextOnServer();
            paragraphContext.addServerCountingContext(96297);
            // One character is consumed and no next finder is suggested.
            return new BlockFinderResult(offset + 1, null);
        } else if (text[offset] == '}') {
            removeEndedContexts(paragraphContext);
            return new BlockFinderResult(offset + 1, null);
        }
        // Any other character consumes nothing: the returned offset equals the input offset.
        return new BlockFinderResult(offset, null);
    }

    /**
     * An opening brace is accepted only with 42129 on the server top. A closing brace is accepted
     * with 12037 or 14043 on top, matching what removeEndedContexts pops. It is also accepted with
     * 96297 on top, but then only if no 108333 or 138423 is found on the browser side.
     * text[offset] is read unchecked, so offset must index into text.
     */
    public static boolean isStartText(char text[], int offset, int length, ParagraphContext paragraphContext) {
        if (text[offset] == '{' && paragraphContext.getLastContextOnServer() == 42129) {
            return true;
        } else if (text[offset] == '}' && paragraphContext.getLastContextOnServer() == 12037) {
            return true;
        } else if (text[offset] == '}' && paragraphContext.getLastContextOnServer() == 14043) {
            return true;
        } else if (text[offset] == '}' && paragraphContext.getLastContextOnServer() == 96297
                && noCountingHtmlBraceOpened(paragraphContext) && noCssBraceOpened(paragraphContext)) {
            return true;
        }
        return false;
    }

    /**
     * The listed codes are skipped, and any other code that is not 108333 also just lets the loop
     * go on. The result is therefore false exactly when 108333 appears anywhere in the browser
     * context. [20061, 108333] gives false, while [20061] and an empty list give true.
     */
    private static boolean noCountingHtmlBraceOpened(ParagraphContext paragraphContext) {
        List<Integer> browserContext =
                paragraphContext.getBrowserLexerContext();
        for (int i = browserContext.size() - 1; i >= 0; i--) {
            int browserContextItem = browserContext.get(i);
            if (browserContextItem == 20061
                    || browserContextItem == 8025
                    || browserContextItem == 4013
                    || browserContextItem == 112345
                    || browserContextItem == 110339) {
                continue;
            } else if (browserContextItem == 108333) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same scan as the HTML check: false exactly when 138423 is anywhere in the browser context,
     * true for an empty list.
     */
    private static boolean noCssBraceOpened(ParagraphContext paragraphContext) {
        List<Integer> browserContext =
                paragraphContext.getBrowserLexerContext();
        for (int i = browserContext.size() - 1; i >= 0; i--) {
            int browserContextItem = browserContext.get(i);
            if (browserContextItem == 82255
                    || browserContextItem == 84261
                    || browserContextItem == 76237
                    || browserContextItem == 78243
                    || browserContextItem == 142435
                    || browserContextItem == 140429) {
                continue;
            } else if (browserContextItem == 138423) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every position counts as an end for this one-character block.
     */
    public static boolean isEndText(char text[],
            int offset,
            int length,
            ParagraphContext paragraphContext) {
        return true;
    }

    @Override
    public int getLanguageType() {
        return 96297;
    }

    /**
     * If 36109 is on the server top, or the five-entry pattern below matches, this pushes 36109
     * again and suggests the string finder. Otherwise it sets the last context type to true and
     * returns null.
     */
    private BlockFinder getSuggestedBlockFinderAfterLeftBrace(ParagraphContext paragraphContext,
            int offset,
            int length,
            int lastLanguageContextOnBrowser,
            int lastLanguageContextOnServer,
            SyntaxDocument contextDocument) {
        BlockFinder blockFinder = null;
        if (lastLanguageContextOnServer == 36109) {
            paragraphContext.addServerContext(36109);
            blockFinder = ((PalioBlockFinderFamily) blockFinderFamily).getPalioDoubleQuoteStringWithPalioBlockFinder();
        } else if (isLeftBraceReopeningPalioDoubleQuoteStringWithPalio(paragraphContext)) {
            paragraphContext.addServerContext(36109);
            blockFinder = ((PalioBlockFinderFamily) blockFinderFamily).getPalioDoubleQuoteStringWithPalioBlockFinder();
        } else {
            paragraphContext.setLastContextType(true);
        }
        return blockFinder;
    }

    private boolean isLeftBraceReopeningPalioDoubleQuoteStringWithPalio(ParagraphContext paragraphContext) {
        // matches the five topmost server contexts, from the top down
        List<Integer> serverLexerContext =
                paragraphContext.getServerLexerContext();
        if (!serverLexerContext.isEmpty()
                && serverLexerContext.size() >= 5
                && serverLexerContext.get(serverLexerContext.size() - 1) == 96297
                && serverLexerContext.get(serverLexerContext.size() - 2) == 42129
                && serverLexerContext.get(serverLexerContext.size() - 3) == 100309
                && serverLexerContext.get(serverLexerContext.size() - 4) == 14043
                && serverLexerContext.get(serverLexerContext.size() - 5) == 36109) {
            return true;
        }
        return false;
    }

    /**
     * Closing braces first pop 12037, or pop 14043 together with a 36109 directly under it. Then
     * they pop 96297 if that ends up on top. For example, server [.., 96297, 14043] loses both
     * entries, and [.., 36109, 14043] loses both but leaves anything beneath.
     */
    private void removeEndedContexts(ParagraphContext paragraphContext) {
        if (paragraphContext.getLastContextOnServer() == 12037) {
            paragraphContext.removeLastContextFromServer();
        } else if (paragraphContext.getLastContextOnServer() == 14043) {
            paragraphContext.removeLastContextFromServer();
            if (paragraphContext.getLastContextOnServer() == 36109) {
                paragraphContext.removeLastContextFromServer();
            }
        }
        if (paragraphContext.getLastContextOnServer() == 96297) {
            paragraphContext.removeLastContextFromServer();
        }
    }

    /**
     * Returns the parameter finder when 42129 is left on the server top after a closing brace,
     * else null.
     */
    private BlockFinder getSuggestedBlockFinderAfterRightBrace(ParagraphContext paragraphContext) {
        BlockFinder blockFinder = null;
        int lastLanguageContextOnServer = paragraphContext.getLastContextOnServer();
        if (lastLanguageContextOnServer == 42129) {
            blockFinder = ((PalioBlockFinderFamily) getFamily()).getPalioParameterBlockFinder();
        }
        return blockFinder;
    }
}
