/*
 * Measures the first '$' token in a range as an 8025 block and delegates the rest of the range to
 * the finder chosen by the character that ends it. It first sets the last context type on the
 * shared ParagraphContext to false, and unlike the nested variant it pushes no context for the
 * token itself. Only the '(' and '[' branches push 8025 before delegating, so a later closing
 * finder can pop it.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.PalioMultiLineCommentBlockFinder;

public class PalioBlockFinder extends BlockFinder {
    @Override
    public final List<LanguageBlock> findBlocks(final ParagraphContext paragraphContext, final char[] chars, final int offset, final int length, final int type) {
        int startOffset = 0;
        int blockLength = 0;
        int state = 1; // 1- default
        final LanguageBlockContainer languageSections = new LanguageBlockContainer();

        paragraphContext.setLastContextType(false); // na poczatku zawsze wchodza znaczniki a nie za to tekst z browsera
        // Characters before the first '$' are skipped and produce no block.
        for (int i = offset, j = offset + length; i < j; i++) {
            if (state == 1 && chars[i] == '$') {
                startOffset = i;

                blockLength = 1;
                // Same operator absorption as in the nested finder: '$<>', '$=<' and '$=>' take
                // three characters and '$<' or '$>' take two, with i advanced past them.
                if ((i + 2) < j
                        && ((chars[i + 1] == '<' && chars[i + 2] == '>') || (chars[i + 1] == '=' && chars[i + 2] == '<') || (chars[i + 1] == '=' && chars[i + 2] == '>'))) {
                    blockLength += 2;
                    i += 2;
                } else if ((i + 1) < j && (chars[i + 1] == '<' || chars[i + 1] == '>')) {
                    blockLength += 1;
                    i += 1;
                }
                // state is set only after the operator check, so the absorbed characters never
                // reach the state -5 branch.
                state = -5;
            } else if (state == -5) {
                if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(chars, i, j)) {
                    languageSections.add(new LanguageBlock(startOffset, blockLength, 8025));
                    languageSections
                            .addAll(new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, chars, i, (offset + length) - i, type));
                    return languageSections;
                } else if (Character.isWhitespace(chars[i]) || chars[i] == ';' || chars[i] == ',' || chars[i] == '\'' || chars[i] == '<' || chars[i] == '>' || chars[i] == '$' || chars[i] == '\\') {
                    languageSections.add(new LanguageBlock(startOffset, blockLength, 8025));
                    // No context is popped before the preview finder, because none was pushed for
                    // the token.
                    languageSections.addAll((new PreviewContextBlockFinder()).findBlocks(paragraphContext, chars, i, (offset + length) - i, type));
                    return languageSections;
                } else if (chars[i] == '}') {
                    languageSections.add(new LanguageBlock(startOffset, blockLength, 8025));
                    languageSections.addAll(new BraceBlockFinder().findBlocks(paragraphContext, chars, i, (offset + length) - i, type));
                    return languageSections;
                } else if (chars[i] == '(') {
                    languageSections.add(new LanguageBlock(startOffset, blockLength, 8025));
                    // The pushed 8025 lets the parenthesis finder pop it when it meets an empty
                    // '()' pair or unwinds the close.
                    paragraphContext.addContext(8025);
                    languageSections.addAll(new ParenBlockFinder().findBlocks(paragraphContext, chars, i, (offset + length) - i, type));
                    return languageSections;
                } else if (chars[i] == ')') {
                    // a closing parenthesis is skipped and not counted into the block
                } else if (chars[i] == '[') {
                    languageSections.add(new LanguageBlock(startOffset, blockLength, 8025));
                    paragraphContext.addContext(8025);
                    languageSections.addAll(new BracketBlockFinder().findBlocks(paragraphContext, chars, i, (offset + length) - i, type));
                    return languageSections;
                } else {
                    blockLength += 1;
                }
            }
        }
        // A token that reaches the range end still gets its block, with no delegation and no
        // change to the context stack.
        if (state == -5) {
            languageSections.add(new LanguageBlock(startOffset, blockLength, 8025));
        }
        return languageSections;
    }
}
