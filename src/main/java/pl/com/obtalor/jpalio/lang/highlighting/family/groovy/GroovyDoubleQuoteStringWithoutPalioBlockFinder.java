/*
 * Finds the extent of a double-quoted Groovy string under server context 26079. It stops early at
 * "${" so the GString delimiter finder can handle the embedded expression. A leading quote while
 * 26079 is on top closes a string that is already open. Otherwise 26079 is pushed and the text is
 * walked, skipping backslash and caret-quote escape pairs, until an unescaped quote pops the
 * context. When an expression's closing '}' later removes its contexts, 26079 is on top again, so
 * the family's getBlockFinder resumes this finder.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.groovy;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class GroovyDoubleQuoteStringWithoutPalioBlockFinder extends BlockFinder {

    public GroovyDoubleQuoteStringWithoutPalioBlockFinder() {
    }

    @Override
    public BlockFinderResult findBlocks(
            ParagraphContext paragraphContext, char[] text, int offset,
            int length, SyntaxDocument document) {
        paragraphContext.setLastContextType(false);
        int blockLength = 0;
        // A quote at offset with 26079 on top ends a string opened by an earlier call; one
        // character is consumed and the context popped.
        if (text[offset] == '"' && paragraphContext.getLastContextOnServer() == 26079) {
            paragraphContext.removeContext();
            return new BlockFinderResult(offset + 1, null);
        }

        paragraphContext.addServerContext(26079);
        int j = offset;
        while (j < length) {
            // The "${" check comes before the escape and end checks, so an expression inside the
            // string interrupts the scan with 26079 still pushed.
            if (GroovyGStringDelimiterBlockFinder.isStartText(text, j, length, paragraphContext)) {
                // The cast requires the owning family to be a GroovyBlockFinderFamily.
                BlockFinder blockFinder = ((GroovyBlockFinderFamily) blockFinderFamily).
                        getGroovyGStringDelimiterBlockFinder();
                // The end is j itself, the position of "${", so the delimiter finder starts
                // exactly on those two characters.
                return new BlockFinderResult(j, blockFinder);
            } else if (isStringEscapeCharacters(text, j, length)) {
                // Counts both characters of an escape and skips the second, e.g. a backslash at 4
                // resumes scanning at 6, so an escaped quote is never an end.
                blockLength += 2;
                j++;
            } else if (j != offset && isEndText(text, j, length, paragraphContext)) {
                paragraphContext.removeContext();
                return new BlockFinderResult(j + 1, null);
            } else {
                blockLength += 1;
            }
            j++;
        }

        // No closing quote before length: the string stays open with 26079 on the stack.
        return new BlockFinderResult(offset + blockLength, null);
    }

    /**
     * The 26079 case lets the same finder be chosen for the closing quote of an open string.
     */
    public static boolean isStartText(char[] text, int offset, int length,
                                      ParagraphContext paragraphContext) {
        return text[offset] == '"'
                && (paragraphContext.getLastContextOnServer() == 38115
                || paragraphContext.getLastContextOnServer() == 26079);
    }

    /**
     * A backslash, or a caret directly before a quote, is never an end; only a bare quote is.
     */
    public static boolean isEndText(char[] text, int offset, int length,
                                    ParagraphContext paragraphContext) {
        if (text[offset] == '\\'
                && length >= 2) {
            return false;
        } else if (text[offset] == '^'
                && offset + 1 < length
                && text[offset + 1] == '"') {
            return false;
        } else {
            return text[offset] == '"';
        }
    }

    /**
     * Same first two tests as isEndText, so an escape position is never an end position.
     */
    public static boolean isStringEscapeCharacters(char[] text, int offset,
                                                   int length) {
        if (text[offset] == '\\'
                && length >= 2) {
            return true;
        } else if (text[offset] == '^'
                && offset + 1 < length
                && text[offset + 1] == '"') {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getLanguageType() {
        return 26079;
    }
}
