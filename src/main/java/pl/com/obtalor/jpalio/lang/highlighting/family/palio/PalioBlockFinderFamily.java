/*
 * Picks the block finder that highlights a stretch of palio code, from the lexer context stacks in
 * a ParagraphContext or from the character under the cursor. The constructor builds one instance
 * of each finder kind and hands each a back-reference to this family. The finders cast that
 * reference back to PalioBlockFinderFamily and use the getters at the bottom to name the sibling
 * that should run next. getBlockFinder resumes a block from the last context code.
 * getBlockFinderAcceptingText runs the finders' static isStartText tests in a fixed order and
 * takes the first one that matches.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.palio;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.DefaultBlockFinderFamily;
import pl.com.obtalor.jpalio.lang.highlighting.family.palio.superpalio.SuperPalioBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.family.palio.superpalio.SuperPalioBraceBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.family.palio.superpalio.SuperPalioBracketBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.family.palio.superpalio.SuperPalioDelimiterBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.family.palio.superpalio.SuperPalioMultilineCommentBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.family.palio.superpalio.SuperPalioParenBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.family.palio.superpalio.SuperPalioSinglelineCommentBlockFinder;

public class PalioBlockFinderFamily extends DefaultBlockFinderFamily {

    /**
     * Unlike the other finders, this one is created at declaration time. The constructor still has
     * to give it its family, at the first line.
     */
    private BlockFinder palioBlockFinder = new PalioBlockFinder();
    private BlockFinder palioMultilineCommentBlockFinder;
    private BlockFinder palioSinglelineCommentBlockFinder;
    private BlockFinder nestedPalioBlockFinder;
    private BlockFinder palioParameterBlockFinder;
    private BlockFinder palioDoubleQuoteStringWithPalioBlockFinder;
    private BlockFinder palioDoubleQuoteStringWithoutPalioBlockFinder;
    private BlockFinder palioBraceBlockFinder;
    private BlockFinder palioParenBlockFinder;
    private BlockFinder palioBracketBlockFinder;
    private BlockFinder forceHtmlDelimiterBlockFinder;
    private BlockFinder superPalioBlockFinder;
    private BlockFinder superPalioBraceBlockFinder;
    private BlockFinder superPalioBracketBlockFinder;
    private BlockFinder superPalioDelimiterBlockFinder;
    private BlockFinder superPalioMultilineCommentBlockFinder;
    private BlockFinder superPalioParenBlockFinder;
    private BlockFinder superPalioSinglelineCommentBlockFinder;

    /**
     * Every finder gets setBlockFinderFamily(this), because the brace, bracket and string finders
     * call getFamily() and cast it to this class to reach their siblings. A finder added here
     * without that call has no family set for it by this constructor.
     */
    public PalioBlockFinderFamily() {
        palioBlockFinder.setBlockFinderFamily(this);
        palioMultilineCommentBlockFinder = new PalioMultilineCommentBlockFinder();
        palioMultilineCommentBlockFinder.setBlockFinderFamily(this);
        palioSinglelineCommentBlockFinder = new PalioSinglelineCommentBlockFinder();
        palioSinglelineCommentBlockFinder.setBlockFinderFamily(this);
        nestedPalioBlockFinder = new NestedPalioBlockFinder();
        nestedPalioBlockFinder.setBlockFinderFamily(this);
        palioParameterBlockFinder = new PalioParameterBlockFinder();
        palioParameterBlockFinder.setBlockFinderFamily(this);
        palioDoubleQuoteStringWithPalioBlockFinder = new PalioDoubleQuoteStringWithPalioBlockFinder();
        palioDoubleQuoteStringWithPalioBlockFinder.setBlockFinderFamily(this);
        palioDoubleQuoteStringWithoutPalioBlockFinder = new PalioDoubleQuoteStringWithoutPalioBlockFinder();
        palioDoubleQuoteStringWithoutPalioBlockFinder.setBlockFinderFamily(this);
        palioBraceBlockFinder = new PalioBraceBlockFinder();
        palioBraceBlockFinder.setBlockFinderFamily(this);
        palioParenBlockFinder = new PalioParenBlockFinder();
        palioParenBlockFinder.setBlockFinderFamily(this);
        palioBracketBlockFinder = new PalioBracketBlockFinder();
        palioBracketBlockFinder.setBlockFinderFamily(this);
        forceHtmlDelimiterBlockFinder = new ForceHtmlDelimiterBlockFinder();
        forceHtmlDelimiterBlockFinder.setBlockFinderFamily(this);
        superPalioBlockFinder = new SuperPalioBlockFinder();
        superPalioBlockFinder.setBlockFinderFamily(this);
        superPalioBraceBlockFinder = new SuperPalioBraceBlockFinder();
        superPalioBraceBlockFinder.setBlockFinderFamily(this);
        superPalioBracketBlockFinder = new SuperPalioBracketBlockFinder();
        superPalioBracketBlockFinder.setBlockFinderFamily(this);
        superPalioDelimiterBlockFinder = new SuperPalioDelimiterBlockFinder();
        superPalioDelimiterBlockFinder.setBlockFinderFamily(this);
        superPalioMultilineCommentBlockFinder = new SuperPalioMultilineCommentBlockFinder();
        superPalioMultilineCommentBlockFinder.setBlockFinderFamily(this);
        superPalioParenBlockFinder = new SuperPalioParenBlockFinder();
        superPalioParenBlockFinder.setBlockFinderFamily(this);
        superPalioSinglelineCommentBlockFinder = new SuperPalioSinglelineCommentBlockFinder();
        superPalioSinglelineCommentBlockFinder.setBlockFinderFamily(this);
    }

    /**
     * Returns the finder mapped to the code at the top of the combined context, or null when no
     * branch matches. Two branches can also yield null through their inner conditions, so callers
     * must handle null.
     */
    public BlockFinder getBlockFinder(ParagraphContext paragraphContext) {
        BlockFinder blockFinder = null;
        int lastContext = paragraphContext.getLastContext();
        if (lastContext == 16049) {
            blockFinder = palioMultilineCommentBlockFinder;
        } else if (lastContext == 42129) {
            blockFinder = palioParameterBlockFinder;
        } else if (lastContext == 14043) {
            blockFinder = nestedPalioBlockFinder;
        } else if (lastContext == 12037) {
            blockFinder = palioBlockFinder;
        } else if (lastContext == 34103) {
            blockFinder = palioDoubleQuoteStringWithoutPalioBlockFinder;
        } else if (lastContext == 36109) {
            // With 36109 on top and 8025 last on the browser side, the entry three below the
            // browser top decides. For a browser context [X, Y, 8025], get(size - 3) is X. If X is
            // 108333 no finder is returned. This reads index size - 3, so the browser context must
            // hold at least three entries here, or List.get throws.
            if (paragraphContext.getLastContextOnBrowser() == 8025) {
                List<Integer> browserContext =
                        paragraphContext.getBrowserLexerContext();
                int browserContextSize = browserContext.size();
                int contextBeforeTagOnBrowser =
                //get context before tag
                        browserContext.get(browserContextSize - 3);
                if (contextBeforeTagOnBrowser != 108333) {
                    blockFinder = palioDoubleQuoteStringWithPalioBlockFinder;
                }
            } else {
                blockFinder = palioDoubleQuoteStringWithPalioBlockFinder;
            }
        } else if (lastContext == 44137) {
            blockFinder = superPalioBlockFinder;
        } else if (lastContext == 68213) {
            blockFinder = superPalioMultilineCommentBlockFinder;
        } else if (lastContext == 96297) {
            // The 96297 code (the brace finder's language type) only resumes super palio when
            // 44137 sits anywhere in the server context; otherwise null is returned.
            if (isAnySuperPalioUnderBrace(paragraphContext)) {
                blockFinder = superPalioBlockFinder;
            }
        }
        return blockFinder;
    }

    /**
     * Walks the server context from top to bottom and stops at the first 44137. An empty list
     * gives false.
     */
    private boolean isAnySuperPalioUnderBrace(ParagraphContext paragraphContext) {
        for (int i = paragraphContext.getServerLexerContext().size() - 1; i >= 0; i--) {
            if (paragraphContext.getServerLexerContext().get(i) == 44137) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first isStartText that accepts the text wins, so an earlier test shadows every later one
     * for the same input. For example, the nested palio test is tried before the plain palio test,
     * and the super palio delimiter test before all others. Returns null when no test accepts the
     * text at offset.
     */
    public BlockFinder getBlockFinderAcceptingText(ParagraphContext paragraphContext,
            char text[],
            int offset,
            int length) {
        BlockFinder blockFinder = null;
        if (SuperPalioDelimiterBlockFinder.isStartText(text, offset, length, paragraphContext)) {
            blockFinder = superPalioDelimiterBlockFinder;
        } else if (ForceHtmlDelimiterBlockFinder.isStartText(text, offset, length, paragraphContext)) {
            blockFinder = forceHtmlDelimiterBlockFinder;
        } else if (NestedPalioBlockFinder.isStartText(text, offset, length, paragraphContext)) {
            blockFinder = nestedPalioBlockFinder;
        } else if (PalioBlockFinder.isStartText(text, offset, length, paragraphContext)) {
            blockFinder = palioBlockFinder;
        } else if (PalioMultilineCommentBlockFinder.isStartText(text, offset, length, paragraphContext)) {
            blockFinder = palioMultilineCommentBlockFinder;
        } else if (PalioSinglelineCommentBlockFinder.isStartText(text, offset, length, paragraphContext)) {
            blockFinder = palioSinglelineCommentBlockFinder;
        } else if (PalioDoubleQuoteStringWithPalioBlockFinder.isStartText(text, offset, length, paragraphContext)) {
            blockFinder = palioDoubleQuoteStringWithPalioBlockFinder;
        } else if (PalioDoubleQuoteStringWithoutPalioBlockFinder.isStartText(text, offset, length, paragraphContext)) {
            blockFinder = palioDoubleQuoteStringWithoutPalioBlockFinder;
        } else if (PalioParenBlockFinder.isStartText(text, offset, length, paragraphContext)) {
            blockFinder = palioParenBlockFinder;
        } else if (PalioBraceBlockFinder.isStartText(text, offset, length, paragraphContext)) {
            blockFinder = palioBraceBlockFinder;
        } else if (PalioBracketBlockFinder.isStartText(text, offset, length, paragraphContext)) {
            blockFinder = palioBracketBlockFinder;
        } else if (SuperPalioBraceBlockFinder.isStartText(text, offset, length, paragraphContext)) {
            blockFinder = superPalioBraceBlockFinder;
        } else if (SuperPalioBracketBlockFinder.isStartText(text, offset, length, paragraphContext)) {
            blockFinder = superPalioBracketBlockFinder;
        } else if (SuperPalioMultilineCommentBlockFinder.isStartText(text, offset, length, paragraphContext)) {
            blockFinder = superPalioMultilineCommentBlockFinder;
        } else if (SuperPalioParenBlockFinder.isStartText(text, offset, length, paragraphContext)) {
            blockFinder = superPalioParenBlockFinder;
        } else if (SuperPalioSinglelineCommentBlockFinder.isStartText(text, offset, length, paragraphContext)) {
            blockFinder = superPalioSinglelineCommentBlockFinder;
        }
        return blockFinder;
    }

    /**
     * Always throws, so this family can only be reached from another family, never used as the
     * starting one.
     */
    @Override
    public BlockFinder getDefaultBlockFinder() {
        throw new RuntimeException("This family shouldn't be used as default language.");
    }

    /**
     * Called by the string finder to hand a '$' inside a string over to nested palio.
     */
    public BlockFinder getNestedPalioBlockFinder() {
        return nestedPalioBlockFinder;
    }

    /**
     * Called by the brace and bracket finders to go back to parameter parsing after a bracket or
     * brace.
     */
    public BlockFinder getPalioParameterBlockFinder() {
        return palioParameterBlockFinder;
    }

    /**
     * Returned by the brace finder's left-brace helper when a brace reopens a string with palio.
     */
    public BlockFinder getPalioDoubleQuoteStringWithPalioBlockFinder() {
        return palioDoubleQuoteStringWithPalioBlockFinder;
    }

    public BlockFinder getPalioDoubleQuoteStringWithoutPalioBlockFinder() {
        return palioDoubleQuoteStringWithoutPalioBlockFinder;
    }

    public BlockFinder getForceHtmlDelimiterBlockFinder() {
        return forceHtmlDelimiterBlockFinder;
    }
}
