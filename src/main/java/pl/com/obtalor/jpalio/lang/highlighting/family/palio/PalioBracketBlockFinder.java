/*
 * Handles a single '[' or ']' in palio code. An opening bracket pushes the counting code 98303 and
 * a closing bracket unwinds it. When the bracket sits inside a 14043 or 42129 context, the
 * parameter finder is suggested to run next. Each call consumes exactly one character, or none if
 * the character is not a bracket.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.palio;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class PalioBracketBlockFinder extends BlockFinder {

    @Override
    public BlockFinderResult findBlocks(ParagraphContext paragraphContext,
            char text[],
            int offset,
            int length,
            SyntaxDocument contextDocument) {
        paragraphContext.setLastContextType(false);
        BlockFinder blockFinder = null;
        if (text[offset] == '[') {
            // Read before the push, so it names the context that encloses the bracket rather than
            // 98303.
            int lastContext = paragraphContext.getLastContext();
            paragraphContext.addServerCountingContext(98303);
            // Inside 42129 a fresh 42129 goes above the 98303, so the stack ends [.., 42129,
            // 98303, 42129]. removeEndedContexts unwinds that shape later.
            if (lastContext == 42129) {
                paragraphContext.addServerContext(42129);
            }
            if (lastContext == 14043
                    || lastContext == 42129) {
                blockFinder = ((PalioBlockFinderFamily) getFamily()).getPalioParameterBlockFinder();
            }
            return new BlockFinderResult(offset + 1, blockFinder);
        } else if (text[offset] == ']') {
            removeEndedContexts(paragraphContext);
            // This is whatever is on top after unwinding, and it decides whether parameter parsing
            // resumes.
            int semiLastContext = paragraphContext.getLastContextOnServer();
            if (semiLastContext == 14043
                    || semiLastContext == 42129) {
                blockFinder = ((PalioBlockFinderFamily) getFamily()).getPalioParameterBlockFinder();
            }
            return new BlockFinderResult(offset + 1, blockFinder);
        }
        return new BlockFinderResult(offset, null);
    }

    /**
     * An opening bracket is accepted under 14043, 12037 or 42129, and a closing bracket only under
     * 42129. Any other context gives false, including 34103 and 36109, which are also rejected
     * explicitly.
     */
    public static boolean isStartText(char text[], int offset, int length, ParagraphContext paragraphContext) {
        if (text[offset] == '[') {
            if (paragraphContext.getLastContext() == 34103) {
                return false;
            } else if (paragraphContext.getLastContext() == 36109) {
                return false;
            } else if (paragraphContext.getLastContext() == 14043) {
                return true;
            } else if (paragraphContext.getLastContext() == 12037) {
                return true;
            } else if (paragraphContext.getLastContext() == 42129) {
                return true;
            }
        } else if (text[offset] == ']') {
            if (paragraphContext.getLastContext() == 34103) {
                return false;
            } else if (paragraphContext.getLastContext() == 36109) {
                return false;
            } else if (paragraphContext.getLastContext() == 42129) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEndText(char text[], int offset, int length, ParagraphContext paragraphContext) {
        return true;
    }

    @Override
    public int getLanguageType() {
        return 98303;
    }

    /**
     * Acts only with 42129 on the server top. It pops that, then 98303 if it is next, then a 12037
     * or 14043 right beneath. For example, [14043, 98303, 42129] becomes empty, while [42129,
     * 98303, 42129] keeps its bottom 42129.
     */
    private void removeEndedContexts(ParagraphContext paragraphContext) {
        if (paragraphContext.getLastContextOnServer() == 42129) {
            paragraphContext.removeLastContextFromServer();
            if (paragraphContext.getLastContext() == 98303) {
                paragraphContext.removeLastContextFromServer();
                if (paragraphContext.getLastContext() == 12037
                        || paragraphContext.getLastContext() == 14043) {
                    paragraphContext.removeLastContextFromServer();
                }
            }
        }
    }
}
