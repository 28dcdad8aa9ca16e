/*
 * Finds the extent of a single-quoted string in browser-side text and tracks it with browser
 * context code 84261 on the paragraph context stack. findBlocks has two paths. If the string is
 * already open, it closes it at a leading quote. Otherwise it pushes 84261 and walks forward,
 * treating backslash pairs and caret-quote pairs as escapes, until an unescaped quote pops the
 * context. If the text ends first, 84261 stays pushed so a later call resumes inside the string.
 * The static isStartText lets the family decide whether this finder should take over at a
 * position.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.css;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class CssSingleQuoteStringBlockFinder extends BlockFinder {

    public CssSingleQuoteStringBlockFinder() {
    }

    @Override
    public BlockFinderResult findBlocks(
            ParagraphContext paragraphContext, char[] text, int offset,
            int length, SyntaxDocument document) {
        paragraphContext.setLastContextType(true);
        int blockLength = 0;
        // A quote at offset while 84261 is already the top browser context is the closing quote of
        // a string opened by an earlier call, so only that one character is consumed and the
        // context is popped.
        if (text[offset] == '\'' && paragraphContext.getLastContextOnBrowser() == 84261) {
            paragraphContext.removeContext();
            return new BlockFinderResult(offset + 1, null);
        }
        // Pushed before scanning so that, if no closing quote appears before length, the next
        // paragraph still sees the string as open.
        paragraphContext.addBrowserContext(84261);
        int i = offset;
        while (i < length) {
            // An escape covers two characters, so both are counted and the index moves twice; e.g.
            // a backslash at i=5 adds 2 and scanning continues at 7, so an escaped quote at 6 is
            // never tested as an end.
            if (isStringEscapeCharacters(text, i, length)) {
                blockLength += 2;
                i++;
            } else if (i != offset && isEndText(text, i, length, paragraphContext)) {
                paragraphContext.removeContext();
                // The end returned is just past the closing quote, so the quote belongs to the
                // string block.
                return new BlockFinderResult(i + 1, null);
            } else {
                blockLength += 1;
            }
            i++;
        }
        // No closing quote before length: the block runs to the end of the scanned text and 84261
        // is left on the stack.
        return new BlockFinderResult(offset+blockLength, null);
    }

    /**
     * Accepts a quote only when the top browser context is one of 76237, 78243 or 84261; the text
     * after offset is not examined.
     */
    public static boolean isStartText(char[] text, int offset, int length,
                                      ParagraphContext paragraphContext) {
        return text[offset] == '\''
                && (paragraphContext.getLastContextOnBrowser() == 76237
                || paragraphContext.getLastContextOnBrowser() == 78243
                || paragraphContext.getLastContextOnBrowser() == 84261);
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
                && text[offset + 1] == '\'') {
            return false;
        } else {
            return text[offset] == '\'';
        }
    }

    /**
     * Mirrors the first two branches of isEndText, so any position it reports as an escape is also
     * not an end.
     */
    public static boolean isStringEscapeCharacters(char[] text, int offset,
                                                   int length) {
        if (text[offset] == '\\'
                && length >= 2) {
            return true;
        } else if (text[offset] == '^'
                && offset + 1 < length
                && text[offset + 1] == '\'') {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getLanguageType() {
        // Same code that findBlocks pushes with addBrowserContext and that isStartText and the
        // close check compare against.
        return 84261;
    }
}
