/*
 * Scans a single-quoted Groovy string as a 20061 block and can continue a string left open by an
 * earlier call. The first quote opens the string and pushes 20061. The next unescaped quote closes
 * it, pops the context and resumes with GroovyLanguageBlockFinder. Inside the string, "$/", "$$",
 * "$\", backslash escapes and "^\"" stay in the string. Palio comments, "${", any other '$', and
 * braces end the current segment and go to their finders, leaving 20061 on the stack for the
 * resume check at the start of a later call.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block.groovy;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;

public class SingleStringBlockFinder extends BlockFinder {
    @Override
    public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext,
                                                char[] text, final int offset, final int length,
                                                final int objectType) {
        int blockStart = offset;
        int blockLength = 0;
        int state = 1;

        LanguageBlockContainer blocks = new LanguageBlockContainer();

        // A 20061 on top of the server stack means an earlier call left the string open, so
        // scanning starts inside it.
        if (paragraphContext.getLastContextOnServer() == 20061) {
            state = 20061;
        }

        // When resuming at a closing quote, only that quote becomes a one-character block; the
        // context is popped and the rest goes back to Groovy. This reads text[offset]
        // unconditionally, so length must be at least 1.
        if (text[offset] == '\'' && state == 20061) {
            blockStart = offset;
            blockLength = 1;

            blocks.add(new LanguageBlock(blockStart, blockLength, 20061));

            paragraphContext.removeContext();

            blocks.addAll(
                    new GroovyLanguageBlockFinder().findBlocks(paragraphContext,
                    text, offset + 1, length - blockLength, objectType));

            return blocks;
        }

        int j = offset + length;
        for (int i = offset; i < j; i++) {
            // In state 1, characters before the first quote are skipped without being counted, and
            // blockStart moves to the quote. For example, "ab'c'" scanned from 0 opens at index 2.
            if (state == 1 && text[i] == '\'') {
                blockStart = i;
                blockLength = 1;

                paragraphContext.addContext(20061);

                state = 20061;
            }
            else if (state == 20061) {
                if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(text, i, j)) {
                    blocks.add(new LanguageBlock(blockStart, blockLength, 20061));

                    blocks.addAll(
                        new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext,
                        text, i, offset + length - i, objectType));

                    return blocks;
                }

                // A classic Palio single-line comment inside the string closes the current segment
                // under the 14043 code rather than 20061. The classic comment finder then takes
                // the rest.
                if (pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.PalioSingleLineCommentBlockFinder
                        .isSingleLineCommentStart(text, i, j)) {
                    blocks.add(new LanguageBlock(blockStart, blockLength, 14043));

                    blocks.addAll(
                        new pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.PalioSingleLineCommentBlockFinder()
                        .findBlocks(paragraphContext,
                        text, i, offset + length - i, objectType));

                    return blocks;
                }

                if (text[i] == '\'') {
                    // The closing quote is counted by the pre-increment, so the block spans both
                    // quotes; "ab'c'" gives (2, 3). i then moves past the quote so Groovy scanning
                    // starts after it.
                    blocks.add(new LanguageBlock(blockStart, ++blockLength, 20061));

                    paragraphContext.removeContext();

                    i++;

                    blocks.addAll(
                        new GroovyLanguageBlockFinder().findBlocks(paragraphContext,
                        text, i, offset + length - i, objectType));

                    return blocks;
                }

                // The three two-character '$' escapes stay inside the string. They are tested
                // before the bare '$' check so the pair is not handed to NestedPalioBlockFinder.
                if (text[i] == '$' && i + 1 < j && text[i + 1] == '/') {
                    blockLength += 2;

                    i++;

                    continue;
                }
                 
                if (text[i] == '$' && i + 1 < j && text[i + 1] == '$') {
                    blockLength += 2;

                    i++;

                    continue;
                }

                if (text[i] == '$' && i + 1 < j && text[i + 1] == '\\') {
                    blockLength += 2;

                    i++;

                    continue;
                }

                // "${" goes to SuperPalioBlockFinder, and this test comes before the bare '$'
                // test, which sends everything else to NestedPalioBlockFinder.
                if (text[i] == '$' && i + 1 < j && text[i + 1] == '{') {
                    blocks.add(new LanguageBlock(blockStart, blockLength, 20061));

                    blocks.addAll(
                        new SuperPalioBlockFinder().findBlocks(paragraphContext,
                        text, i, offset + length - i, objectType));

                    return blocks;
                }

                if (text[i] == '$') {
                    blocks.add(new LanguageBlock(blockStart, blockLength, 20061));

                    blocks.addAll(
                        new NestedPalioBlockFinder().findBlocks(paragraphContext,
                        text, i, offset + length - i, objectType));

                    return blocks;
                }

                 // Both braces close the current segment and are passed to BraceBlockFinder,
                 // starting from the brace.
                 if (text[i] == '{') {
                    blocks.add(new LanguageBlock(blockStart, blockLength, 20061));

                    blocks.addAll(
                        new BraceBlockFinder().findBlocks(paragraphContext,
                            text, i, offset + length - i, objectType));

                    return blocks;
                }

                if (text[i] == '}') {
                    blocks.add(new LanguageBlock(blockStart, blockLength, 20061));

                    blocks.addAll(
                        new BraceBlockFinder().findBlocks(paragraphContext,
                            text, i, offset + length - i, objectType));

                    return blocks;
                }

                // A backslash takes the next character with it, so an escaped quote does not close
                // the string. A backslash as the last character falls through and counts alone.
                if (text[i] == '\\' && i + 1 < j) {
                    blockLength += 2;

                    i++;

                    continue;
                }

                // "^\"" is kept as a two-character pair in the same way.
                if (text[i] == '^' && i + 1 < j && text[i + 1] == '"') {
                    blockLength += 2;

                    i++;

                    continue;
                }

                blockLength++;
            }
        }

        // The range ended inside the string, so the open segment is emitted and 20061 stays pushed
        // for the next call. If no quote was found at all, the block is (offset, 0).
        blocks.add(new LanguageBlock(blockStart, blockLength, 20061));
        
        return blocks;
    }
}
