/*
 * Scans a double-quoted string in which Palio code may appear. Like the no-Palio variant it
 * colours the string text as 16049 blocks, but a lone $, a brace or a parenthesis also ends the
 * current run and hands the rest of the slice to NestedPalioBlockFinder, BraceBlockFinder or
 * ParenBlockFinder. The opening quote pushes 16049 onto the context stack and the closing quote
 * pops it, and a string still open at the end of the slice leaves 16049 in place for the next call
 * to resume from.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.PalioMultiLineCommentBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.PalioSingleLineCommentBlockFinder;

public class DoubleStringWithPalioBlockFinder extends BlockFinder {

    @Override
    public final List<LanguageBlock> findBlocks(final ParagraphContext paragraphContext,
                                                final char[] paragraphBuffer, final int offset, final int length,
                                                final int state) {
        int blockLength;
        int blockOffset = offset;
        int language = 1;
        int maxLength;
        int position;
        final LanguageBlockContainer languages = new LanguageBlockContainer();

        blockLength = 0;

        // A true context type reads the browser stack and false the server one; finding 16049 on
        // top means the slice starts inside an open string.
        if (paragraphContext.getContextType() && paragraphContext.getLastContextOnBrowser() == 16049
                || paragraphContext.getContextType() == false
                && paragraphContext.getLastContextOnServer() == 16049) {
            language = 16049;
        }

        // A quote at the very start of a resumed string closes it as a 1-character block.
        if (paragraphBuffer[offset] == DOUBLE_QUOTE && language == 16049) {
            blockOffset = offset;
            blockLength = 1;
            languages.add(new LanguageBlock(blockOffset, blockLength, 16049));
            paragraphContext.removeContext();

            languages.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, paragraphBuffer, offset + 1,
                    length - blockLength, state));

            return languages;
        }

        maxLength = offset + length;
        position = offset;

        while (position < maxLength) {
            // Text before the opening quote belongs to no block, since blockLength stays 0 until
            // the quote.
            if (language == 1 && paragraphBuffer[position] == DOUBLE_QUOTE) {
                blockOffset = position;
                blockLength = 1;
                paragraphContext.addContext(16049);
                language = 16049;
            } else if (language == 16049) {
                // Each exit flushes the run gathered so far; an empty run is dropped by the
                // container.
                if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(paragraphBuffer, position, maxLength)) {
                    // /*
                    languages.add(new LanguageBlock(blockOffset, blockLength, 16049));
                    /* multiline comment */
                    languages.addAll(new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext,
                            paragraphBuffer, position, offset + length - position, state));
                    break;
                } else if (PalioSingleLineCommentBlockFinder
                        .isSingleLineCommentStart(paragraphBuffer, position, maxLength)) {
                    // //
                    languages.add(new LanguageBlock(blockOffset, blockLength, 14043));
                    /* single line commenet */
                    languages.addAll(new PalioSingleLineCommentBlockFinder().findBlocks(paragraphContext,
                            paragraphBuffer, position, offset + length - position, state));
                    break;
                } else if (paragraphBuffer[position] == DOUBLE_QUOTE) {
                    blockLength++;

                    languages.add(new LanguageBlock(blockOffset, blockLength, 16049));
                    paragraphContext.removeContext();
                    position++;
                    languages.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, paragraphBuffer,
                            position, offset + length - position, state));
                    break;
                } else if (paragraphBuffer[position] == DOLLAR && position + 1 < maxLength
                        && paragraphBuffer[position + 1] == DOLLAR) {
                    // The two-character sequences $$, $ followed by a backslash, and $/ are
                    // counted as string text and skipped as pairs. These tests must stay ahead of
                    // the lone $ test, or an escaped dollar would start a nested block. For "a$$b"
                    // from offset 0 the run reaches length 5 before the closing quote makes it 6.
                    blockLength = blockLength + 2;
                    position++;
                } else if (paragraphBuffer[position] == DOLLAR && position + 1 < maxLength
                        && paragraphBuffer[position + 1] == SLASH) {
                    blockLength = blockLength + 2;
                    position++;
                } else if (paragraphBuffer[position] == DOLLAR && position + 1 < maxLength
                        && paragraphBuffer[position + 1] == LEFT_BRACE) {
                    // ${ must be tested before the lone $ below, since both begin with a dollar.
                    languages.add(new LanguageBlock(blockOffset, blockLength, 16049));
                    languages.addAll(new SuperPalioBlockFinder().findBlocks(paragraphContext, paragraphBuffer, position,
                            offset + length - position, state));
                    break;
                } else if (paragraphBuffer[position] == DOLLAR && position + 1 < maxLength
                        && paragraphBuffer[position + 1] == '/') {
                    blockLength = blockLength + 2;
                    position++;
                } else if (paragraphBuffer[position] == DOLLAR) {
                    // Any other $ starts nested Palio code; the run so far is flushed first.
                    languages.add(new LanguageBlock(blockOffset, blockLength, 16049));

                    languages.addAll(new NestedPalioBlockFinder().findBlocks(paragraphContext, paragraphBuffer,
                            position, offset + length - position, state));

                    break;
                } else if (paragraphBuffer[position] == LEFT_BRACE
                        && paragraphContext.getForceContextWithNoStrings() == 22067) {
                    // Under forced context 22067 braces stay inside the string; the opening one
                    // pushes 52157, and the closing one pops only when getLastContextType is true.
                    paragraphContext.addContext(52157);
                    blockLength++;
                } else if (paragraphBuffer[position] == RIGHT_BRACE
                        && paragraphContext.getForceContextWithNoStrings() == 22067) {
                    if (paragraphContext.getLastContextType()) {
                        paragraphContext.removeContext();
                    }

                    blockLength++;
                } else if (paragraphBuffer[position] == LEFT_BRACE) {
                    // Without 22067 a brace ends the run; the opening brace pushes 52157 here
                    // before BraceBlockFinder, which itself calls forceAddBraceContext(52157) at
                    // the same brace.
                    paragraphContext.addContext(52157);

                    languages.add(new LanguageBlock(blockOffset, blockLength, 16049));
                    languages.addAll(new BraceBlockFinder().findBlocks(paragraphContext, paragraphBuffer, position,
                            offset + length - position, state));
                    break;
                } else if (paragraphBuffer[position] == RIGHT_BRACE) {
                    languages.add(new LanguageBlock(blockOffset, blockLength, 16049));
                    languages.addAll(new BraceBlockFinder().findBlocks(paragraphContext, paragraphBuffer, position,
                            offset + length - position, state));
                    break;
                } else if (paragraphBuffer[position] == LEFT_PAREN) {
                    languages.add(new LanguageBlock(blockOffset, blockLength, 16049));
                    languages.addAll(new ParenBlockFinder().findBlocks(paragraphContext, paragraphBuffer, position,
                            offset + length - position, state));
                    break;
                } else if (paragraphBuffer[position] == RIGHT_PAREN) {
                    languages.add(new LanguageBlock(blockOffset, blockLength, 16049));
                    languages.addAll(new ParenBlockFinder().findBlocks(paragraphContext, paragraphBuffer, position,
                            offset + length - position, state));
                    break;
                } else if (paragraphBuffer[position] == SLASH && position + 1 < maxLength) {
                    // A backslash escapes the next character and both are counted together; the
                    // caret-quote pair below is treated the same way.
                    blockLength = blockLength + 2;
                    position++;
                } else if (paragraphBuffer[position] == '^' && position + 1 < maxLength
                        && paragraphBuffer[position + 1] == '"') {
                    blockLength = blockLength + 2;
                    position++;
                } else {
                    blockLength++;
                }
            }
            position++;
        }

        // Only reached when the slice ends inside the string or before any quote; in the latter
        // case the length is 0 and the block is dropped.
        languages.add(new LanguageBlock(blockOffset, blockLength, 16049));

        return languages;
    }
}
