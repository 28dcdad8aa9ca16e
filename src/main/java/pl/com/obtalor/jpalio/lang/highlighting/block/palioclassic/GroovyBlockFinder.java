/*
 * Splits a character range into a Groovy expression block tagged 22067 and whatever follows it.
 * Scanning waits for a `$[` opener, then counts characters until the bracket that closes it. At
 * the first comment, quoted string or closing bracket it emits the counted block, hands the rest
 * of the range to another finder and returns that finder's blocks after its own. Bracket nesting
 * is kept on the ParagraphContext stack: 22067 for the opener and 24073 for each inner '['. This
 * stack is what lets a later call start already inside an unfinished expression.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.DoubleStringWithNoPalioBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;
import pl.com.obtalor.jpalio.lang.highlighting.block.PreviewContextBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.SingleStringBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.groovy.GroovyMultiLineCommentBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.groovy.GroovySingleLineCommentBlockFinder;

public class GroovyBlockFinder extends BlockFinder
{
    @Override
    public final List<LanguageBlock> findBlocks(
            ParagraphContext paragraphContext,
            char[] chartext,
            int offset,
            int length,
            int context )
    {
        // Start of the expression block. It stays at offset when the call resumes inside an open
        // expression, and moves to the `$[` when one is found.
        int gen_start_context_offset = offset;
        int genLengthCounter = 0;
        // 1 means outside an expression and 22067 inside one. In state 1, characters are skipped
        // without being counted.
        int state = 1;
        LanguageBlockContainer languageBlockArrayList = new LanguageBlockContainer();

        // Resumes inside an expression when the last server-side context is the opener (22067) or
        // an inner bracket (24073) and the context type flag is false, so the range is counted
        // from its first character.
        if (!paragraphContext.getContextType() && (paragraphContext.getLastContextOnServer() == 22067 || paragraphContext.getLastContextOnServer() == 24073)) {
            state = 22067;
        }

        int end = offset + length;
        for (int i = offset; i < end; i++) {
            // The i + 1 < end test keeps the lookahead inside the range, so a `$` as the last
            // character is skipped.
            if (state == 1 && chartext[i] == '$' && i + 1 < end && chartext[i + 1] == '[') {
                gen_start_context_offset = i;
                genLengthCounter = 2;
                // Pushes the opener so a later ']' can pop it. The i++ skips the '[', since both
                // characters are already counted.
                paragraphContext.addContext(22067);
                i++;
                state = 22067;
            }
            else if (state == 22067) {
                if (GroovyMultiLineCommentBlockFinder.isMultilineCommentStart(
                        chartext,
                        i,
                        end)) {
                    languageBlockArrayList.add(new LanguageBlock(
                            gen_start_context_offset,
                            genLengthCounter,
                            22067));
                    // The comment finder takes the rest of the range, starting at the comment
                    // marker. The expression block is closed just before it, and its context entry
                    // is not popped here.
                    languageBlockArrayList.addAll(new GroovyMultiLineCommentBlockFinder().findBlocks(
                            paragraphContext,
                            chartext,
                            i,
                            (offset + length) - i,
                            context));
                    return languageBlockArrayList;
                }
                if (GroovySingleLineCommentBlockFinder.isSingleLineCommentStart(
                        chartext,
                        i,
                        end)) {
                    languageBlockArrayList.add(new LanguageBlock(
                            gen_start_context_offset,
                            genLengthCounter,
                            22067));
                    languageBlockArrayList.addAll(new GroovySingleLineCommentBlockFinder().findBlocks(
                            paragraphContext,
                            chartext,
                            i,
                            (offset + length) - i,
                            context));
                    return languageBlockArrayList;
                }
                // Each inner '[' pushes 24073, so the matching ']' pops that entry instead of
                // ending the expression.
                if (chartext[i] == '[') {
                    paragraphContext.addContext(24073);
                    genLengthCounter++;
                }
                else if (chartext[i] == ']') {
                    paragraphContext.removeContext();
                    genLengthCounter++;
                    // Only when no brackets remain does ']' end the expression. Example: "$[a]b"
                    // from 0 gives counter 2, then 3 for 'a', then 4 for ']', so the block is (0,
                    // 4, 22067) and the preview finder gets index 4 with length 1.
                    if (paragraphContext.getNumberOfJavaBrackets() <= 0) {
                        languageBlockArrayList.add(new LanguageBlock(
                                gen_start_context_offset,
                                genLengthCounter,
                                22067));
                        // Java evaluates arguments left to right, so ++i moves past ']' before
                        // (offset + length) - i is computed, and the length matches the new start.
                        languageBlockArrayList.addAll(new PreviewContextBlockFinder().findBlocks(
                                paragraphContext,
                                chartext,
                                ++i,
                                (offset + length) - i,
                                context));
                        return languageBlockArrayList;
                    }
                }
                else if (chartext[i] == '\"') {
                    // Strings, like comments, end the counted part and are scanned by their own
                    // finder from the quote character onward.
                    languageBlockArrayList.add(new LanguageBlock(
                            gen_start_context_offset,
                            genLengthCounter,
                            22067));
                    languageBlockArrayList.addAll(new DoubleStringWithNoPalioBlockFinder().findBlocks(
                            paragraphContext,
                            chartext,
                            i,
                            (offset + length) - i,
                            context));
                    return languageBlockArrayList;
                }
                else if (chartext[i] == '\'') {
                    languageBlockArrayList.add(new LanguageBlock(
                            gen_start_context_offset,
                            genLengthCounter,
                            22067));
                    languageBlockArrayList.addAll(new SingleStringBlockFinder().findBlocks(
                            paragraphContext,
                            chartext,
                            i,
                            (offset + length) - i,
                            context));
                    return languageBlockArrayList;
                }
                else {
                    genLengthCounter++;
                }
            }
        }



        // Reached when the range ends before the expression closes, or when it holds no `$[` at
        // all, in which case the block is (offset, 0, 22067).
        languageBlockArrayList.add(new LanguageBlock(
                gen_start_context_offset,
                genLengthCounter,
                22067));
        return languageBlockArrayList;
    }
}
