/*
 * Scans one HTML tag, from '<' through '>', into a block tagged 4013. While the tag is open,
 * context 4013 sits on the browser side of ParagraphContext, so a tag cut off at the range end
 * resumes on the next call. Inside the tag, Palio comments, `$` expressions, quoted values and '}'
 * end the counted part and are handed, with the rest of the range, to their own finders. After '>'
 * the context is popped and the preview finder continues.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BraceBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.DoubleStringWithPalioBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;
import pl.com.obtalor.jpalio.lang.highlighting.block.NestedPalioBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.PreviewContextBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.SingleStringBlockFinder;

public class HtmlTagBlockFinder extends BlockFinder
{
    @Override
    public final List<LanguageBlock> findBlocks(
            ParagraphContext paragraphContext,
            char[] chartext,
            int offset,
            int length,
            int context )
    {
        int gen_start_context_offset = 0;
        int genLengthCounter = 0;
        int state = 1;
        boolean paragraphContextOnBrowserType = false;
        LanguageBlockContainer languageBlockArrayList = new LanguageBlockContainer();

        // Resuming inside an open tag: counting starts at offset, and a leading '>' closes the tag
        // with a one-character block before the preview finder takes offset + 1 onward.
        if (paragraphContext.getContextType() && paragraphContext.getLastContextOnBrowser() == 4013) {
            state = 4013;
            gen_start_context_offset = offset;
            if (chartext[offset] == '>') {
                gen_start_context_offset = offset;
                genLengthCounter = 1;
                languageBlockArrayList.add(new LanguageBlock(
                        gen_start_context_offset,
                        genLengthCounter,
                        4013));
                paragraphContext.removeContext();
                languageBlockArrayList.addAll(new PreviewContextBlockFinder().findBlocks(
                        paragraphContext,
                        chartext,
                        gen_start_context_offset + genLengthCounter,
                        length - genLengthCounter,
                        context ));
                return languageBlockArrayList;
            }
        }

        int to = offset + length;
        for (int i = offset; i < to; i++) {
            // The '<' opens the tag and counts as its first character. The flag is set to true,
            // marking browser-side context.
            if (state == 1 && chartext[i] == '<') {
                gen_start_context_offset = i;
                genLengthCounter = 1;
                state = 4013;
                paragraphContext.setLastContextType(true);
                // Avoids a second 4013 entry when the call resumed inside the tag.
                if (paragraphContext.getLastContextOnBrowser() != 4013) {
                    paragraphContext.addContext(4013);
                }
                continue;
            }
            // A range that neither resumes a tag nor starts with '<' stops at its first character,
            // leaving the final block (0, 0, 4013).
            if (state != 4013) {
                break;
            }
            // Palio comments inside the tag are checked before the other characters, so their
            // markers are not counted as tag text.
            if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(
                    chartext,
                    i,
                    to)) {
                languageBlockArrayList.add(new LanguageBlock(
                        gen_start_context_offset,
                        genLengthCounter,
                        4013));
                languageBlockArrayList.addAll(new PalioMultiLineCommentBlockFinder().findBlocks(
                        paragraphContext,
                        chartext,
                        i,
                        (offset + length) - i,
                        context));
                return languageBlockArrayList;
            }
            if (PalioSingleLineCommentBlockFinder.isSingleLineCommentStart(
                    chartext,
                    i,
                    to)) {
                languageBlockArrayList.add(new LanguageBlock(
                        gen_start_context_offset,
                        genLengthCounter,
                        4013));
                languageBlockArrayList.addAll(new PalioSingleLineCommentBlockFinder().findBlocks(
                        paragraphContext,
                        chartext,
                        i,
                        (offset + length) - i,
                        context));
                return languageBlockArrayList;
            }
            // `$$` and `$\` escape pairs count as tag text, and the second character is skipped.
            if (chartext[i] == '$' && i + 1 < to && chartext[i + 1] == '$') {
                genLengthCounter += 2;
                i++;
            }
            else if (chartext[i] == '$' && i + 1 < to && chartext[i + 1] == '\\') {
                genLengthCounter += 2;
                i++;
            }
            else {
                // Any other `$` begins an embedded Palio construct, handled by
                // NestedPalioBlockFinder from the '$'.
                if (chartext[i] == '$') {
                    languageBlockArrayList.add(new LanguageBlock(
                            gen_start_context_offset,
                            genLengthCounter,
                            4013));
                    languageBlockArrayList.addAll(new NestedPalioBlockFinder().findBlocks(
                            paragraphContext,
                            chartext,
                            i,
                            (offset + length) - i,
                            context));
                    return languageBlockArrayList;
                }
                // The '>' is counted into the block before it is added. Example: "<a>" from 0
                // counts 1, 2, 3, giving (0, 3, 4013). The i++ then starts the preview finder at 3
                // with remaining length 0.
                if (chartext[i] == '>') {
                    genLengthCounter++;
                    languageBlockArrayList.add(new LanguageBlock(
                            gen_start_context_offset,
                            genLengthCounter,
                            4013));
                    paragraphContext.removeContext();
                    i++;
                    languageBlockArrayList.addAll(new PreviewContextBlockFinder().findBlocks(
                            paragraphContext,
                            chartext,
                            i,
                            (offset + length) - i,
                            context));
                    return languageBlockArrayList;
                }
                // A quote ends the tag block just before it, and the string finder for that quote
                // style scans from the quote character onward.
                if (chartext[i] == '\"') {
                    languageBlockArrayList.add(new LanguageBlock(
                            gen_start_context_offset,
                            genLengthCounter,
                            4013));
                    languageBlockArrayList.addAll(new DoubleStringWithPalioBlockFinder().findBlocks(
                            paragraphContext,
                            chartext,
                            i,
                            (offset + length) - i,
                            context));
                    return languageBlockArrayList;
                }
                if (chartext[i] == '\'') {
                    languageBlockArrayList.add(new LanguageBlock(
                            gen_start_context_offset,
                            genLengthCounter,
                            4013));
                    languageBlockArrayList.addAll(new SingleStringBlockFinder().findBlocks(
                            paragraphContext,
                            chartext,
                            i,
                            (offset + length) - i,
                            context));
                    return languageBlockArrayList;
                }
                // A '}' inside the tag ends the counted part here, and BraceBlockFinder takes over
                // at the brace without 4013 being popped.
                if (chartext[i] == '}') {
                    languageBlockArrayList.add(new LanguageBlock(
                            gen_start_context_offset,
                            genLengthCounter,
                            4013));
                    languageBlockArrayList.addAll(new BraceBlockFinder().findBlocks(
                            paragraphContext,
                            chartext,
                            i,
                            (offset + length) - i,
                            context));
                    return languageBlockArrayList;
                }
                genLengthCounter++;
            }
        }


        // The range ended inside the tag, so the block runs to the end and 4013 stays pushed for
        // the next call.
        languageBlockArrayList.add(new LanguageBlock(
                gen_start_context_offset,
                genLengthCounter,
                4013));
        if (paragraphContextOnBrowserType) {
            paragraphContext.removeContext();
        }
        return languageBlockArrayList;
    }
}
