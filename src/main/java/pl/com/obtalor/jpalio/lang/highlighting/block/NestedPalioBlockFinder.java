/*
 * Splits a range that begins a nested server token into highlighting blocks tagged 8025, then
 * hands the rest of the range to another finder chosen by the character that ends the token. A
 * single-line comment start or a closing parenthesis at the range start is handled first and
 * returns at once. Otherwise the scan waits for '$', pushes context 8025 onto the shared
 * ParagraphContext and grows the token. Each delimiter adds the token block, adjusts the context
 * stack and the last context type, and delegates the remainder, so at most one token is measured
 * per call.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.HtmlLanguageBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.PalioMultiLineCommentBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.PalioSingleLineCommentBlockFinder;

public class NestedPalioBlockFinder extends BlockFinder {
    /**
     * Returned blocks use absolute offsets into chars and cover chars[offset] up to chars[offset +
     * length - 1]. chars[offset] is read before the loop with no length check, so callers must
     * pass at least one character.
     */
    @Override
    public final List<LanguageBlock> findBlocks(final ParagraphContext paragraphContext, final char[] chars, final int offset, final int length, final int type) {
        // startOffset and blockLength describe the token currently being measured, and state
        // switches from 1 to -5 once its '$' is found.
        int startOffset = 0;
        int blockLength = 0;
        int state = 1; // 1- default
        final LanguageBlockContainer languageSections = new LanguageBlockContainer();
        // A comment start at the range start takes precedence: the whole range goes to the
        // single-line comment finder and no context is pushed.
        if (PalioSingleLineCommentBlockFinder.isSingleLineCommentStart(chars, offset, length)) {
            languageSections.addAll((new PalioSingleLineCommentBlockFinder()).findBlocks(paragraphContext, chars, offset, length,
                    type));
            return languageSections;
        }
        // Search for a closing parenthesis of a nested server block
        if (chars[offset] == ')' && !paragraphContext.getContextType()
                && paragraphContext.getLastContextOnServer() == 8025) {
            // The parenthesis alone forms a one-character 8025 block.
            startOffset = offset;
            blockLength = 1;
            languageSections.add(new LanguageBlock(startOffset, blockLength, 8025));
            // trafil na koniec
            paragraphContext.removeContext();

            // Two entries are popped here, first by removeContext and then by
            // removeLastContextFromServer, and the type for the text that follows comes from
            // isBrowserContextAfterBraceClose.
            paragraphContext.removeLastContextFromServer();
            paragraphContext.setLastContextType(paragraphContext.isBrowserContextAfterBraceClose());
            // end comes from the parenthesis block just added, and (offset + length) - end keeps
            // the HTML range ending exactly where this range ends.
            final int end = getLastLanguageBlockEndOffset(languageSections);
            languageSections.addAll((new HtmlLanguageBlockFinder()).findBlocks(paragraphContext, chars, end, (offset + length) - end, type));
            return languageSections;
        }

        // State 1 waits for '$'. State -5 grows the token until a delimiter, and every delimiter
        // branch returns; a token that runs to the range end gets its block after the loop and
        // its context is popped as at a whitespace delimiter.
        for (int i = offset, j = offset + length; i < j; i++) {
            if (state == 1 && chars[i] == '$') {
                startOffset = i;
                blockLength = 1;
                state = -5;

                // The 8025 pushed as soon as '$' is seen is the entry that the quote and delimiter
                // branches later pop with removeContext; the comment, brace and bracket branches
                // leave it on the stack.
                paragraphContext.addContext(8025);
                paragraphContext.setLastContextType(false);

                // Nested Contexts
                if ((i + 2) < j
                        && ((chars[i + 1] == '<' && chars[i + 2] == '>') || (chars[i + 1] == '=' && chars[i + 2] == '<') || (chars[i + 1] == '=' && chars[i + 2] == '>'))) {
                    blockLength += 2;
                    i += 2;
                } else if ((i + 1) < j && (chars[i + 1] == '<' || chars[i + 1] == '>')) {
                    blockLength += 1;
                    i += 1;
                }
            } else if (state == -5) {
                // The comment check runs before the delimiter checks, so a comment opening right
                // after the token wins, and the pushed 8025 context stays in place for the comment
                // finder.
                if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(chars, i, j)) {
                    languageSections.add(new LanguageBlock(startOffset, blockLength, 8025));
                    languageSections
                            .addAll((new PalioMultiLineCommentBlockFinder()).findBlocks(paragraphContext, chars, i, (offset + length) - i, type));
                    return languageSections;
                } else if (Character.isWhitespace(chars[i]) || chars[i] == ';' || chars[i] == ',' || chars[i] == ')'
                        || chars[i] == ':' || chars[i] == '$' || chars[i] == '<' || chars[i] == '>' || chars[i] == '\\') {
                    languageSections.add(new LanguageBlock(startOffset, blockLength, 8025));
                    paragraphContext.removeContext();
                    paragraphContext.setLastContextType(paragraphContext.isBrowserContextAfterSemicolon());
                    languageSections.addAll((new PreviewContextBlockFinder()).findBlocks(paragraphContext, chars, i, (offset + length) - i, type));
                    return languageSections;
                } else if (chars[i] == '(') {
                    languageSections.add(new LanguageBlock(startOffset, blockLength, 8025));
                    paragraphContext.addContext(8025);
                    languageSections.addAll((new ParenBlockFinder()).findBlocks(paragraphContext, chars, i, (offset + length) - i, type));
                    return languageSections;
                } else if (chars[i] == '}') {
                    languageSections.add(new LanguageBlock(startOffset, blockLength, 8025));
                    languageSections.addAll((new BraceBlockFinder()).findBlocks(paragraphContext, chars, i, (offset + length) - i, type));
                    return languageSections;
                } else if (chars[i] == '"') {
                    paragraphContext.removeContext();
                    // doda sie preview
                    languageSections.add(new LanguageBlock(startOffset, blockLength, 8025));
                    paragraphContext.setLastContextType(paragraphContext.isBrowserContextAfterDoubleQuoteClose());
                    languageSections.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, chars, i, (offset + length) - i, type));
                    return languageSections;
                } else if (chars[i] == '\'') {
                    paragraphContext.removeContext();
                    paragraphContext.setLastContextType(true);
                    languageSections.add(new LanguageBlock(startOffset, blockLength, 8025));
                    languageSections.addAll((new PreviewContextBlockFinder()).findBlocks(paragraphContext, chars, i, (offset + length) - i, type));
                    return languageSections;
                } else if (chars[i] == '[') {
                    languageSections.add(new LanguageBlock(startOffset, blockLength, 8025));
                    languageSections.addAll((new BracketBlockFinder()).findBlocks(paragraphContext, chars, i, (offset + length) - i, type));
                    return languageSections;
                } else if (chars[i] == ']') {
                    languageSections.add(new LanguageBlock(startOffset, blockLength, 8025));
                    languageSections.addAll((new BracketBlockFinder()).findBlocks(paragraphContext, chars, i, (offset + length) - i, type));
                    return languageSections;
                } else {
                    blockLength += 1; // w przeciwnym razie
                }
            }
        }
        if (state == -5) {
            languageSections.add(new LanguageBlock(startOffset, blockLength, 8025));
            paragraphContext.removeContext();
            paragraphContext.setLastContextType(paragraphContext.isBrowserContextAfterSemicolon());
        }
        // The list is empty when no '$' occurs in the range, since nothing is added while state
        // stays 1.
        return languageSections;
    }
}
