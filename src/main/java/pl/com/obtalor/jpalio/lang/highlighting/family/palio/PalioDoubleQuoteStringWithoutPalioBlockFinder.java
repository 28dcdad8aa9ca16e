/*
 * Scans a double-quoted string in server code and keeps its own context 34103 on the server stack
 * while the string is open. When findBlocks is called on the closing quote of a string that is
 * already open, it pops the context at once. Otherwise it walks the characters.
 * isStringEscapeCharacters skips two-character escapes, and isEndText stops at an unescaped quote.
 * If 42129 is left on top after the string closes, control goes back to the parameter finder.
 * isStartText opens a string only when the server top is 42129, 34103 or 44137.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.palio;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class PalioDoubleQuoteStringWithoutPalioBlockFinder extends BlockFinder {
    @Override
    public BlockFinderResult findBlocks(
            ParagraphContext paragraphContext,
            char[] text,
            int offset,
            int length,
            SyntaxDocument document) {

        paragraphContext.setLastContextType(false);
        int blockLength = 0;

        // end of text
        if(text[offset] == '"' && paragraphContext.getLastContextOnServer() == 34103) {
            paragraphContext.removeContext();
            return new BlockFinderResult(offset + 1, null);
        }

        paragraphContext.addServerContext(34103);
        // length is an exclusive end index into text, not a count from offset. Example: offset 5
        // with "ab" at 5..8: the i != offset test passes over the opening quote, 'a' and 'b' add 1
        // each, and the quote at 8 ends the string, giving blockLength 4 and an end of 9.
        for(int i = offset; i < length; i++) {
            if(isStringEscapeCharacters(text, i, length)) {
                // An escape counts as two characters, and i++ skips the second one so that an
                // escaped quote never reaches isEndText.
                blockLength += 2;
                i++;
                continue;
            } else if(i != offset && isEndText(text, i, length, paragraphContext)) {
                blockLength++;
                paragraphContext.removeContext();
                BlockFinder blockFinder = null;
                // Once 34103 is popped, a 42129 underneath means the string was opened from the
                // parameter finder's context, so scanning resumes there.
                if(paragraphContext.getLastContext() == 42129) {
                    blockFinder = ((PalioBlockFinderFamily) blockFinderFamily).getPalioParameterBlockFinder();
                }
                return new BlockFinderResult(offset + blockLength, blockFinder);
            }
            blockLength++;
        }

        // No closing quote before length, so 34103 stays pushed and the string carries on into the
        // next call.
        return new BlockFinderResult(offset + blockLength, null);
    }

    public static boolean isStartText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
        // "
        return (text[offset] == '"' && (paragraphContext.getLastContextOnServer() == 42129
                || paragraphContext.getLastContextOnServer() == 34103
                || paragraphContext.getLastContextOnServer() == 44137));
    }

    /**
     * The length test checks the characters left after offset, so offset + 1 is read only when it
     * is in range.
     */
    public static boolean isEndText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
        // \\
        if(text[offset] == '\\' && length >= 2) {
            return false;
        }
        // ^"
        if(text[offset] == '^' && offset + 1 < length && text[offset + 1] == '"') {
            return false;
        }
        // "
        return (text[offset] == '"');
    }

    /**
     * The offset + 1 < length test keeps the look-ahead in range, so a backslash in the last
     * position is not an escape.
     */
    public static boolean isStringEscapeCharacters(char[] text, int offset, int length) {
        // \\
        if(text[offset] == '\\' && offset + 1 < length) {
            return true;
        }
        // ^"
        if(text[offset] == '^' && offset + 1 < length && text[offset + 1] == '"') {
            return true;
        }
        return false;
    }

    @Override
    public int getLanguageType() {
        return 34103;
    }
}
