/*
 * Handles a single parenthesis in server code and consumes exactly one character per call. An
 * opening paren pushes 100309, and when the context before it was 12037, 14043 or 42129 it hands
 * control to the parameter finder. A closing paren unwinds 42129, then 100309, then 12037 or 14043
 * through removeEndedContexts. It returns to the parameter finder if 42129 is on top afterwards.
 * isStartText claims parens only for the listed contexts and never inside 34103 or 36109.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.palio;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class PalioParenBlockFinder extends BlockFinder
{
    @Override
    public BlockFinderResult findBlocks(ParagraphContext paragraphContext,
                                        char[] text,
                                        int offset,
                                        int length,
                                        SyntaxDocument document) {

        paragraphContext.setLastContextType(false);
        BlockFinder nextBlockFinder = null;

        if(text[offset] == '(') {
            // Read before the push, because afterwards the last context would be 100309.
            int declaredReferenceType = paragraphContext.getLastContext();
            paragraphContext.addServerCountingContext(100309);

            // if it is a declaration then hop into parameter AST
            if(declaredReferenceType == 12037
                    || declaredReferenceType == 14043
                    || declaredReferenceType == 42129 ) {
                nextBlockFinder = ((PalioBlockFinderFamily) getFamily()).getPalioParameterBlockFinder();
            }

            return new BlockFinderResult(offset + 1, nextBlockFinder);
        } else if(text[offset] == ')') {

            // Example: with 12037, 100309, 42129 as the last contexts, this pops 42129, then
            // 100309, then 12037.
            removeEndedContexts(paragraphContext);

            // if it is was a parameter declaration then hop into parameter AST
            if(paragraphContext.getLastContextOnServer() == 42129) {
                nextBlockFinder = ((PalioBlockFinderFamily) getFamily()).getPalioParameterBlockFinder();
            }

            return new BlockFinderResult(offset + 1, nextBlockFinder);
        }

        // Neither paren, so nothing is consumed and no finder follows.
        return new BlockFinderResult(offset, null);
    }

    public static boolean isStartText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
        // Contexts not listed fall through to the final false, so a paren there is left to other
        // finders.
        if(text[offset] == '(') {
            if(paragraphContext.getLastContext() == 34103) {
                return false;
            } else if(paragraphContext.getLastContext() == 36109) {
                return false;
            } else if(paragraphContext.getLastContext() == 14043) {
                return true;
            } else if(paragraphContext.getLastContext() == 12037) {
                return true;
            } else if(paragraphContext.getLastContext() == 42129) {
                return true;
            }
        } else if(text[offset] == ')') {
            if(paragraphContext.getLastContext() == 34103) {
                return false;
            } else if(paragraphContext.getLastContext() == 36109) {
                return false;
            } else if(paragraphContext.getLastContext() == 42129) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEndText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
        return true;
    }

    @Override
    public int getLanguageType() {
        return 100309;
    }

    /**
     * Nothing is popped unless 42129 is the server top, and each deeper pop needs the expected
     * code, so the unwinding stops at the first mismatch.
     */
    private void removeEndedContexts(ParagraphContext paragraphContext) {
        if (paragraphContext.getLastContextOnServer() == 42129) {
            paragraphContext.removeLastContextFromServer();
            if(paragraphContext.getLastContext() == 100309) {
                paragraphContext.removeLastContextFromServer();
                if (paragraphContext.getLastContext() == 12037
                        || paragraphContext.getLastContext() == 14043) {
                    paragraphContext.removeLastContextFromServer();
                }
            }
        }
    }
}
