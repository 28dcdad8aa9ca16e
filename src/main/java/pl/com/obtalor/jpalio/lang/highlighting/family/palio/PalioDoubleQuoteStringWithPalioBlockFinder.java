/*
 * Scans a palio double-quoted string that may contain nested palio, keeping 36109 on the server
 * context while inside it. A '$' stops the scan before itself and hands over to the nested palio
 * finder. A '}' stops the scan so the brace can be handled elsewhere. A closing quote is consumed
 * and the string context is removed. Escapes are skipped two characters at a time, so an escaped
 * quote never ends the string.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.palio;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class PalioDoubleQuoteStringWithPalioBlockFinder extends BlockFinder {

    @Override
    public BlockFinderResult findBlocks(ParagraphContext paragraphContext,
            char text[],
            int offset,
            int length,
            SyntaxDocument contextDocument) {

        int blockLength = 0;
        paragraphContext.setLastContextType(false);
        BlockFinder blockFinder = null;
        // A quote seen with 36109 already on top closes a string resumed after nested code. Only
        // that quote is consumed.
        if (text[offset] == '"'
                && paragraphContext.getLastContextOnServer() == 36109) {
            paragraphContext.removeContext();
            return new BlockFinderResult(offset + 1, blockFinder);
        }
        // Pushed on every call that does not close at once. A stop at '$', at '}' or at the end of
        // text leaves it on the stack.
        paragraphContext.addServerContext(36109);
        // scan the string, stopping at nested palio, a closing brace or the closing quote
        for (int i = offset; i < length; i++) {
            if (text[i] == '$') {
                // nested palio started with $
                blockFinder = ((PalioBlockFinderFamily) getFamily()).getNestedPalioBlockFinder();
                return new BlockFinderResult(offset + blockLength, blockFinder);
            } else if (text[i] == '}') {
                return new BlockFinderResult(offset + blockLength, blockFinder);
            } else if (isStringEscapeCharacters(text, i, length)) {
                i++;
                blockLength += 2;
            } else {
                // The i != offset test stops the opening quote from being taken as the end.
                if (i != offset && isEndText(text, i, length, paragraphContext)) {
                    blockLength++;// include ending double quote
                    paragraphContext.removeContext();
                    return new BlockFinderResult(offset + blockLength, blockFinder);
                } else {
                    blockLength++;
                }
            }
        }
        // Running out of text returns what was consumed with 36109 still pushed, so the string
        // stays open.
        return new BlockFinderResult(offset + blockLength, blockFinder);
    }

    /**
     * A quote starts this string only with 42129 or 36109 on the server top.
     */
    public static boolean isStartText(char text[], int offset, int length, ParagraphContext paragraphContext) {
        return text[offset] == '"'
                && (paragraphContext.getLastContextOnServer() == 42129
                || paragraphContext.getLastContextOnServer() == 36109);
    }

    /**
     * A backslash, or `^` followed by a quote, is an escape and not an end; otherwise only `"`
     * ends the string. The `^` test checks the room left after offset before reading offset + 1.
     */
    public static boolean isEndText(char text[],
            int offset,
            int length,
            ParagraphContext paragraphContext) {
        if (text[offset] == '\\' && length >= 2) {
            return false;
        } else if (text[offset] == '^' && offset + 1 < length && text[offset + 1] == '"') {
            return false;
        } else {
            return text[offset] == '"';
        }
    }

    /**
     * Gives true for the two escape forms that isEndText refuses as an end. The backslash form
     * only needs length to be at least 2.
     */
    public static boolean isStringEscapeCharacters(char text[], int offset, int length) {
        if (text[offset] == '\\' && length >= 2) {
            return true;
        } else if (text[offset] == '^' && offset + 1 < length && text[offset + 1] == '"') {
            return true;
        }
        return false;
    }

    /**
     * The same code that findBlocks pushes and that isStartText accepts.
     */
    @Override
    public int getLanguageType() {
        return 36109;
    }
}
