/*
 * Marks the parameter text of a server call as one 26079 block that starts at offset and grows
 * until a character hands control to another finder. The 26079 context is pushed on the shared
 * ParagraphContext only when it is not already the last one, so re-entering this finder does not
 * stack it twice. Each delegating branch adds the block measured so far, even when its length is
 * zero, and returns; a range with no such character becomes a single block of the whole length.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.PalioMultiLineCommentBlockFinder;

public class PalioParameterBlockFinder extends BlockFinder {
    @Override
    public final List<LanguageBlock> findBlocks(final ParagraphContext paragraphContext, final char[] chars, final int offset, final int length, final int type) {
        int blockLength = 0;
        if (paragraphContext.getLastContext() != 26079) {
            paragraphContext.addContext(26079);
        }
        final LanguageBlockContainer languageSections = new LanguageBlockContainer();
        paragraphContext.setLastContextType(false); // na poczatku zawsze wchodza znaczniki a nie za to tekst z browsera
        // The block always starts at offset, so only blockLength changes inside the loop.
        for (int i = offset, j = offset + length; i < j; i++) {
            // Checked first, so a comment opening anywhere in the parameters ends the block even
            // where its first character would match a later branch.
            if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(chars, i, j)) {
                languageSections.add(new LanguageBlock(offset, blockLength, 26079));
                languageSections
                        .addAll(new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, chars, i, (offset + length) - i, type));
                return languageSections;
            } else if (chars[i] == '$' && (i + 1) < j && chars[i + 1] == '$') {
                blockLength += 2;
                i += 1;
            } else if (chars[i] == '$' && (i + 1) < j && chars[i + 1] == '\\') {
                blockLength += 2;
                i += 1;
            } else if (chars[i] == '$') {
                languageSections.add(new LanguageBlock(offset, blockLength, 26079));
                languageSections.addAll(new NestedPalioBlockFinder().findBlocks(paragraphContext, chars, i, (offset + length) - i, type));
                return languageSections;
            } else if (chars[i] == '"') {
                languageSections.add(new LanguageBlock(offset, blockLength, 26079));
                languageSections.addAll(new DoubleStringWithNoPalioBlockFinder().findBlocks(paragraphContext, chars, i, (offset + length) - i,
                        type));
                return languageSections;
            } else if (chars[i] == '(') {
                languageSections.add(new LanguageBlock(offset, blockLength, 26079));
                languageSections.addAll(new ParenBlockFinder().findBlocks(paragraphContext, chars, i, (offset + length) - i, type));
                return languageSections;
            } else if (chars[i] == ')') {
                languageSections.add(new LanguageBlock(offset, blockLength, 26079));
                languageSections.addAll(new ParenBlockFinder().findBlocks(paragraphContext, chars, i, (offset + length) - i, type));
                return languageSections;
            } else if (chars[i] == '{') {
                languageSections.add(new LanguageBlock(offset, blockLength, 26079));
                languageSections.addAll(new BraceBlockFinder().findBlocks(paragraphContext, chars, i, (offset + length) - i, type));
                return languageSections;
            } else if (chars[i] == '[') {
                languageSections.add(new LanguageBlock(offset, blockLength, 26079));
                languageSections.addAll(new BracketBlockFinder().findBlocks(paragraphContext, chars, i, (offset + length) - i, type));
                return languageSections;
            } else if (chars[i] == ']') {
                languageSections.add(new LanguageBlock(offset, blockLength, 26079));
                languageSections.addAll(new BracketBlockFinder().findBlocks(paragraphContext, chars, i, (offset + length) - i, type));
                return languageSections;
            } else {
                blockLength += 1;
            }
        }
        // Reached only when no delegating character occurs; blockLength then equals length,
        // because each path that stays in the loop adds one per character consumed, escapes adding
        // two for two.
        languageSections.add(new LanguageBlock(offset, blockLength, 26079));
        return languageSections;
    }
}
