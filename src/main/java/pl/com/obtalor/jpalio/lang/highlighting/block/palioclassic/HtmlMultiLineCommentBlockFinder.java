/*
 * Finds HTML comments, from "<!--" through "-->", and emits each as one block tagged 6019. An open
 * comment is recorded as context 6019 on the browser side of ParagraphContext, so a comment that
 * runs past the range end is picked up again at the start of the next call. Once the comment
 * closes, the context is popped and the preview finder continues after it. The two static helpers
 * test for the markers at a position, given how many characters remain.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;
import pl.com.obtalor.jpalio.lang.highlighting.block.PreviewContextBlockFinder;

public class HtmlMultiLineCommentBlockFinder extends BlockFinder
{
    @Override
    public final List<LanguageBlock> findBlocks(
            ParagraphContext paragraphContext,
            char[] chartext,
            int offset,
            int length,
            int context)
    {
        int gen_start_context_offset = 0;
        int genLengthCounter = 0;
        int state = 1;
        LanguageBlockContainer languageBlockArrayList = new LanguageBlockContainer();

        // Resuming inside an open comment: counting starts at offset, and a range that begins with
        // "-->" closes the comment at once with a 3-character block.
        if (paragraphContext.getContextType() && paragraphContext.getLastContextOnBrowser() == 6019) {
            state = 6019;
            gen_start_context_offset = offset;
            if (isMultilineCommentEnd(
                    chartext,
                    offset,
                    length)) {
                gen_start_context_offset = offset;
                genLengthCounter = 3;
                languageBlockArrayList.add(new LanguageBlock(
                        gen_start_context_offset,
                        genLengthCounter,
                        6019));
                paragraphContext.removeContext();
                // Hands the text after "-->" (offset + 3, length - 3) to the next finders, adding
                // their blocks to the same list.
                PreviewContextBlockFinder.findNextBlocks(
                        paragraphContext,
                        chartext, offset + genLengthCounter,
                        length - genLengthCounter,
                        context,
                        languageBlockArrayList);
                return languageBlockArrayList;
            }
        }

        int to = offset + length;
        for (int i = offset; i < to; i++) {
            // The third argument is the remaining length of the range, so the helpers never read
            // past its end.
            if (state == 1 && isMultilineCommentStart(
                    chartext,
                    i,
                    to - i)) {
                // Counts all four marker characters. The i += 3 plus the loop step lands just past
                // "<!--".
                gen_start_context_offset = i;
                genLengthCounter = 4;
                i += 3;
                state = 6019;
                paragraphContext.setLastContextType(true);
                // Avoids pushing 6019 twice when the call resumed in an open comment.
                if (paragraphContext.getLastContextOnBrowser() != 6019) {
                    paragraphContext.addContext(6019);
                }
                continue;
            }
            if (state == 6019) {
                if (isMultilineCommentEnd(
                        chartext,
                        i,
                        to - i)) {
                    // Example: "<!--x-->" from 0 counts 4, then 5 for 'x', then 8 at "-->", giving
                    // the block (0, 8, 6019).
                    genLengthCounter += 3;
                    languageBlockArrayList.add(new LanguageBlock(
                            gen_start_context_offset,
                            genLengthCounter,
                            6019));
                    paragraphContext.removeContext();
                    gen_start_context_offset = getLastLanguageBlockEndOffset(languageBlockArrayList);
                    languageBlockArrayList.addAll(new PreviewContextBlockFinder().findBlocks(
                            paragraphContext,
                            chartext,
                            gen_start_context_offset,
                            (length + offset) - gen_start_context_offset,
                            context));
                    return languageBlockArrayList;
                }
                genLengthCounter++;
            }
        }



        // The range ended inside the comment, so the block runs to the range end and 6019 stays
        // pushed for the next call. When no comment was found at all, the block is (0, 0, 6019).
        languageBlockArrayList.add(new LanguageBlock(
                gen_start_context_offset,
                genLengthCounter,
                6019));
        return languageBlockArrayList;
    }

    public static boolean isMultilineCommentStart(
            char[] chartext,
            int offset,
            int length)
    {
        // length is the count of characters left from offset. That check comes first so the four
        // reads stay inside the range.
        return length >= 4 && chartext[offset] == '<' && chartext[offset + 1] == '!' && chartext[offset + 2] == '-' && chartext[offset + 3] == '-';
    }

    public static boolean isMultilineCommentEnd(
            char[] chartext,
            int offset,
            int length)
    {
        // Needs three remaining characters, for the same reason as the start test.
        return length >= 3 && chartext[offset] == '-' && chartext[offset + 1] == '-' && chartext[offset + 2] == '>';
    }
}
