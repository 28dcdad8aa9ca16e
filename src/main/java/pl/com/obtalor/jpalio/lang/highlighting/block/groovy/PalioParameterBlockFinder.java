/*
 * Scans a Groovy-side parameter in the 26079 context by growing one plain run from offset until it
 * meets a construct that another finder owns. At that point it emits the run so far and passes the
 * rest of the range to the matching finder: Palio multi-line comment, nested Palio, double-quoted
 * string, paren, brace or bracket. That finder's blocks follow in the result. The 26079 context is
 * pushed only when it is not already on top, so re-entering after a nested construct does not
 * stack it twice. With no such construct, the whole range becomes one 26079 block.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block.groovy;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;

public class PalioParameterBlockFinder extends BlockFinder {
    @Override
    public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext,
                                                char[] text, final int offset, final int length,
                                                final int objectType) {
        // Counts the characters of the plain run. The run always starts at offset, so stopping
        // after k characters yields the block (offset, k).
        int blockLength = 0;

        // Pushing only when 26079 is not already the latest groovy-object context keeps repeated
        // calls for the same parameter from stacking it.
        if (paragraphContext.getLastContextForGroovyObject() != 26079) {
            paragraphContext.addContext(26079);
        }

        LanguageBlockContainer blocks = new LanguageBlockContainer();

        paragraphContext.setLastContextType(false);

        // j is the exclusive end of the range, so every index read below stays in [offset, offset
        // + length).
        int j = offset + length;
        for (int i = offset; i < j; i++) {

            if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(text, i, j)) {
                blocks.add(new LanguageBlock(offset, blockLength, 26079));

                blocks.addAll(
                new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext,
                    text, i, offset + length - i, objectType));

                return blocks;
            }

            // A doubled dollar is plain parameter text: both characters join the run and i skips
            // the second. For example, "a$$b" yields one block of length 4.
            if (text[i] == '$' && i + 1 < j && text[i + 1] == '$') {
                blockLength += 2;

                i++;

                continue;
            }

            // Dollar-backslash is kept the same way, and this check runs before the bare-dollar
            // branch so the pair is not handed to NestedPalioBlockFinder.
            if (text[i] == '$' && i + 1 < j && text[i + 1] == '\\') {
                blockLength += 2;

                i++;

                continue;
            }

            // Any other dollar starts a nested Palio construct. The run before it is closed, and
            // NestedPalioBlockFinder scans from the dollar to the end of the range.
            if (text[i] == '$') {
                blocks.add(new LanguageBlock(offset, blockLength, 26079));

                blocks.addAll(
                    new NestedPalioBlockFinder().findBlocks(paragraphContext,
                    text, i, offset + length - i, objectType));

                return blocks;
            }

            if (text[i] == '"') {
                blocks.add(new LanguageBlock(offset, blockLength, 26079));

                blocks.addAll(
                    new DoubleStringWithNoPalioBlockFinder().findBlocks(paragraphContext,
                    text, i, offset + length - i, objectType));

                return blocks;
            }

            // Opening and closing parens both go to ParenBlockFinder starting at the paren; that
            // finder handles the pushing and popping of contexts for either one.
            if (text[i] == '(') {
                blocks.add(new LanguageBlock(offset, blockLength, 26079));

                blocks.addAll(
                    new ParenBlockFinder().findBlocks(paragraphContext,
                    text, i, offset + length - i, objectType));

                return blocks;
            }

            if (text[i] == ')') {
                blocks.add(new LanguageBlock(offset, blockLength, 26079));

                blocks.addAll(
                    new ParenBlockFinder().findBlocks(paragraphContext,
                    text, i, offset + length - i, objectType));

                return blocks;
            }

            if (text[i] == '{') {
                blocks.add(new LanguageBlock(offset, blockLength, 26079));

                blocks.addAll(
                        new BraceBlockFinder().findBlocks(paragraphContext,
                                text, i, offset + length - i, objectType));

                return blocks;
            }

            // Opening and closing brackets are both passed to BracketBlockFinder in the same way.
            if (text[i] == '[') {
                blocks.add(new LanguageBlock(offset, blockLength, 26079));

                blocks.addAll(
                        new BracketBlockFinder().findBlocks(paragraphContext,
                                text, i, offset + length - i, objectType));

                return blocks;
            }

            if (text[i] == ']') {
                blocks.add(new LanguageBlock(offset, blockLength, 26079));

                blocks.addAll(
                        new BracketBlockFinder().findBlocks(paragraphContext,
                                text, i, offset + length - i, objectType));

                return blocks;
            }

            // Any other character extends the plain run by one.
            blockLength++;
        }

        // Reached only when no delegating character appeared. One block covers the whole range,
        // and it has length 0 when length is 0.
        blocks.add(new LanguageBlock(offset, blockLength, 26079));

        return blocks;
    }
}
