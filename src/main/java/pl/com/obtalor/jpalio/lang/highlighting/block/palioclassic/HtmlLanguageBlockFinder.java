/*
 * Scans markup text and counts ordinary characters into a block until it meets something another
 * finder must handle. That can be a Palio `$` construct, an HTML comment, a tag or script start, a
 * brace, or ')' while server context 28085 is on top. At that point it emits the counted block,
 * may update the ParagraphContext (escape character, context stack, last-context-type flag), hands
 * the rest of the range to the chosen finder and returns both results. The escape character set
 * here decides how the next '}' is treated: '}' after `${` or '{', ']' after `$[`, and ' ' after a
 * stray '}'.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BraceBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;
import pl.com.obtalor.jpalio.lang.highlighting.block.PalioBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.SuperPalioBlockFinder;

public class HtmlLanguageBlockFinder extends BlockFinder
{
    @Override
    public final List<LanguageBlock> findBlocks(
            ParagraphContext paragraphContext,
            char[] chartext,
            int offset,
            int length,
            int context)
    {
        int genLengthCounter = 0;
        // One-element array passed to setEscapeChar. Every path that sets it returns at once, so
        // it is written at most once per call.
        char newEscapeChar[] = new char[1];
        LanguageBlockContainer languageBlockArrayList = new LanguageBlockContainer();
        int end = offset + length;
        for (int i = offset; i < end; i++) {
            // With no escape character set, '}' is ordinary text and is just counted.
            if (chartext[i] == '}' && paragraphContext.getEscapeChar() == null) {
                genLengthCounter++;
            }
            else if (chartext[i] == '}' && paragraphContext.getEscapeChar() != null && paragraphContext.getEscapeChar()[0] == '}') {
                languageBlockArrayList.add(new LanguageBlock(
                        i,
                        genLengthCounter,
                        2007));
                languageBlockArrayList.addAll(new BraceBlockFinder().findBlocks(
                        paragraphContext,
                        chartext,
                        i,
                        (offset + length) - i,
                        context));
                return languageBlockArrayList;
            }
            else if (chartext[i] == '$' && i + 1 < end && chartext[i + 1] == '$') {
                genLengthCounter += 2;
                i++;
            }
            else if (chartext[i] == '$' && i + 1 < end && chartext[i + 1] == '\\') {
                genLengthCounter += 2;
                i++;
            }
            else if (chartext[i] == '$') {
                // A range of one character holding only '$' is skipped. The loop then ends, and
                // the final block is (offset, 0, 2007).
                if (length <= 1) {
                    continue;
                }
                // Marks the context as server-side before any handoff below, whereas the HTML
                // comment and tag finders set this flag to true.
                paragraphContext.setLastContextType(false);
                // Comment markers are tested before `{` and `[`, so a Palio comment wins over the
                // other `$` forms. The helpers receive end - i, the characters left.
                if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(
                        chartext,
                        i,
                        end - i)) {
                    // Blocks emitted before a `$` handoff carry the caller's context as their
                    // type, while the brace, tag and end-of-range blocks carry 2007.
                    languageBlockArrayList.add(new LanguageBlock(
                            offset,
                            genLengthCounter,
                            context));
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
                        end - i)) {
                    languageBlockArrayList.add(new LanguageBlock(
                            offset,
                            genLengthCounter,
                            context));
                    languageBlockArrayList.addAll(new PalioSingleLineCommentBlockFinder().findBlocks(
                            paragraphContext,
                            chartext,
                            i,
                            (offset + length) - i,
                            context));
                    return languageBlockArrayList;
                }
                // Reading i + 1 is checked against the end of the range.
                if (i + 1 < end && chartext[i + 1] == '{') {
                    languageBlockArrayList.add(new LanguageBlock(
                            offset,
                            genLengthCounter,
                            context));
                    // Pushes 2007 and sets the escape to '}', so the matching '}' met by a later
                    // scan goes to BraceBlockFinder instead of being counted.
                    paragraphContext.addContext(2007);
                    newEscapeChar[0] = '}';
                    paragraphContext.setEscapeChar(newEscapeChar);
                    languageBlockArrayList.addAll(new SuperPalioBlockFinder().findBlocks(
                            paragraphContext,
                            chartext,
                            i,
                            (offset + length) - i,
                            context));
                    return languageBlockArrayList;
                }
                // No context is pushed here: GroovyBlockFinder starts at the same '$', sees `$[`
                // and pushes 22067 itself, while the ']' escape records what closes it.
                if (i + 1 < end && chartext[i + 1] == '[') {
                    languageBlockArrayList.add(new LanguageBlock(
                            offset,
                            genLengthCounter,
                            context));
                    newEscapeChar[0] = ']';
                    paragraphContext.setEscapeChar(newEscapeChar);
                    languageBlockArrayList.addAll(new GroovyBlockFinder().findBlocks(
                            paragraphContext,
                            chartext,
                            i,
                            (offset + length) - i,
                            context));
                    return languageBlockArrayList;
                }
                // Any other `$` starts a plain Palio construct, handled from the '$' itself.
                languageBlockArrayList.add(new LanguageBlock(
                        offset,
                        genLengthCounter,
                        context));
                languageBlockArrayList.addAll(new PalioBlockFinder().findBlocks(
                        paragraphContext,
                        chartext,
                        i,
                        (offset + length) - i,
                        context));
                return languageBlockArrayList;
            }
            else {
                // Checked before the '<' test because "<!--" also begins with '<' and would
                // otherwise go to the tag finder.
                if (HtmlMultiLineCommentBlockFinder.isMultilineCommentStart(
                        chartext,
                        i,
                        length)) {
                    languageBlockArrayList.add(new LanguageBlock(
                            offset,
                            genLengthCounter,
                            context));
                    languageBlockArrayList.addAll(new HtmlMultiLineCommentBlockFinder().findBlocks(
                            paragraphContext,
                            chartext,
                            i,
                            (offset + length) - i,
                            context));
                    return languageBlockArrayList;
                }
                // Text before the tag becomes one block. The tag goes to the JavaScript finder
                // when isJavaScriptStart accepts it, otherwise to HtmlTagBlockFinder.
                if (chartext[i] == '<') {
                    languageBlockArrayList.add(new LanguageBlock(
                            i,
                            genLengthCounter,
                            2007));
                    if (JavaScriptBlockFinder.isJavaScriptStart(chartext, i, (offset + length) - i)) {
                        languageBlockArrayList.addAll(new JavaScriptBlockFinder().findBlocks(
                                paragraphContext,
                                chartext,
                                i,
                                (offset + length) - i,
                                context));
                    }
                    else {
                        languageBlockArrayList.addAll(new HtmlTagBlockFinder().findBlocks(
                                paragraphContext,
                                chartext,
                                i,
                                (offset + length) - i,
                                context));
                    }
                    return languageBlockArrayList;
                }
                if (chartext[i] == '{') {
                    languageBlockArrayList.add(new LanguageBlock(
                            i,
                            genLengthCounter,
                            2007));
                    newEscapeChar[0] = '}';
                    paragraphContext.setEscapeChar(newEscapeChar);
                    languageBlockArrayList.addAll(new BraceBlockFinder().findBlocks(
                            paragraphContext,
                            chartext,
                            i,
                            (offset + length) - i,
                            context));
                    return languageBlockArrayList;
                }
                // Only reached when an escape character is set and it is not '}', since the
                // earlier branches take the other '}' cases. Here ' ' is stored as the new escape
                // character.
                if (chartext[i] == '}') {
                    languageBlockArrayList.add(new LanguageBlock(
                            i,
                            genLengthCounter,
                            2007));
                    newEscapeChar[0] = ' ';
                    paragraphContext.setEscapeChar(newEscapeChar);
                    languageBlockArrayList.addAll(new BraceBlockFinder().findBlocks(
                            paragraphContext,
                            chartext,
                            i,
                            (offset + length) - i,
                            context));
                    return languageBlockArrayList;
                }
                // A ')' closes the server context 28085 on top of the stack. It is popped, the
                // escape is set to '}' and the flag is marked server-side before
                // SuperPalioBlockFinder resumes at the ')'.
                if (chartext[i] == ')' && paragraphContext.getLastContextOnServer() == 28085) {
                    languageBlockArrayList.add(new LanguageBlock(
                            i,
                            genLengthCounter,
                            2007));
                    newEscapeChar[0] = '}';
                    paragraphContext.setEscapeChar(newEscapeChar);
                    paragraphContext.removeContext();
                    paragraphContext.setLastContextType(false);
                    languageBlockArrayList.addAll(new SuperPalioBlockFinder().findBlocks(
                            paragraphContext,
                            chartext,
                            i,
                            (offset + length) - i,
                            context));
                    return languageBlockArrayList;
                }
                // Ordinary markup character.
                genLengthCounter++;
            }
        }



        // No construct was found before the range end, so all counted characters form one block
        // starting at offset.
        languageBlockArrayList.add(new LanguageBlock(
                offset,
                genLengthCounter,
                2007));
        return languageBlockArrayList;
    }
}
