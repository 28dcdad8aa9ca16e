/*
 * Scans a double-quoted string in which only ${ opens embedded code. It emits the string as 14043
 * blocks, stops at a comment start, the closing quote or ${, and hands the rest to the matching
 * finder. A string left open at the end of the slice keeps 14043 on the context stack, and the
 * check at the top reads it on the next call to resume inside the string.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.PalioMultiLineCommentBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.PalioSingleLineCommentBlockFinder;

public class DoubleStringWithNoPalioBlockFinder extends BlockFinder {
    @Override
    public final List<LanguageBlock> findBlocks(
        final ParagraphContext paragraphContext, final char[] characters,
        final int offset, final int length, final int state) {
        int blockLength;
        int blockOffset = offset;
        int language = 1;
        int maxLength;
        int position;
        final LanguageBlockContainer languages = new LanguageBlockContainer();

        blockLength = 0;

        // getContextType picks the stack to look at: true reads the browser stack and false the
        // server one.
        if (paragraphContext.getContextType() && paragraphContext.getLastContextOnBrowser() == 14043
            || paragraphContext.getContextType() == false && paragraphContext.getLastContextOnServer() == 14043) {
            language = 14043;
        }

        // Resuming inside a string with a quote at the start closes it at once: it becomes a
        // 1-character block, the context is popped, and the rest is scanned from offset + 1.
        if (characters[offset] == DOUBLE_QUOTE && language == 14043) {
            blockOffset = offset;
            blockLength = 1;
            languages.add(new LanguageBlock(blockOffset, blockLength, 14043));
            paragraphContext.removeContext();

            languages.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, characters, offset + 1,
                length - blockLength, state));

            return languages;
        }

        maxLength = offset + length;
        position = offset;

        while (position < maxLength) {
            // Outside the string, characters before the opening quote are passed over and end up
            // in no block.
            if (language == 1 && characters[position] == DOUBLE_QUOTE) {
                blockOffset = position;
                blockLength = 1;
                paragraphContext.addContext(14043);
                language = 14043;
            } else if (language == 14043) {
                // Each exit first flushes the string text gathered so far; the container drops it
                // when it is still empty.
                if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(characters, position, maxLength)) {
                    // /*
                    languages.add(new LanguageBlock(blockOffset, blockLength, 14043));
                    /* multiline comment */
                    languages.addAll(new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, characters,
                        position, offset + length - position, state));
                    break;
                } else if (PalioSingleLineCommentBlockFinder
                    .isSingleLineCommentStart(characters, position, maxLength)) {
                    // //
                    languages.add(new LanguageBlock(blockOffset, blockLength, 14043));
                    /* single line commenet */
                    languages.addAll(new PalioSingleLineCommentBlockFinder().findBlocks(paragraphContext, characters,
                        position, offset + length - position, state));
                    break;
                } else if (characters[position] == DOUBLE_QUOTE) {
                    blockLength++;

                    languages.add(new LanguageBlock(blockOffset, blockLength, 14043));
                    paragraphContext.removeContext();
                    position++;

                    languages.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, characters, position,
                        offset + length - position, state));
                    break;
                } else if ((characters[position] == DOLLAR) && ((position + 1) < maxLength)
                    && (characters[position + 1] == LEFT_BRACE)) {
                    languages.add(new LanguageBlock(blockOffset, blockLength, 14043));
                    languages.addAll(new SuperPalioBlockFinder().findBlocks(paragraphContext, characters, position,
                        offset + length - position, state));
                    break;
                } else if (characters[position] == LEFT_BRACE
                    && paragraphContext.getForceContextWithNoStrings() == 22067) {
                    // Under forced context 22067 braces stay part of the string, but they push and
                    // pop 52157 so brace nesting is tracked.
                    paragraphContext.addContext(52157);
                    blockLength++;
                } else if (characters[position] == RIGHT_BRACE
                    && paragraphContext.getForceContextWithNoStrings() == 22067) {
                    paragraphContext.removeContext();
                    blockLength++;
                } else if (characters[position] == SLASH && position + 1 < maxLength) {
                    // SLASH holds a backslash, so it escapes the next character: both are counted
                    // and the loop skips past the second. Tracing the seven characters quote, a,
                    // b, backslash, quote, c, quote from offset 0: the quote gives length 1, a and
                    // b bring it to 3, the escaped quote to 5, c to 6, and the closing quote gives
                    // the block [0,7].
                    blockLength = blockLength + 2;
                    position++;
                } else if (characters[position] == '^' && position + 1 < maxLength && characters[position + 1] == '"') {
                    blockLength = blockLength + 2;
                    position++;
                } else {
                    blockLength++;
                }
            }

            position++;
        }

        // Reached only when the slice ends without another exit; if no quote was found the length
        // is 0 and the block is dropped.
        languages.add(new LanguageBlock(blockOffset, blockLength, 14043));

        return languages;
    }
}
