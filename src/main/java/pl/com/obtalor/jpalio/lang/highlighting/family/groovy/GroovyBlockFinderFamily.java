/*
 * Holds one instance of each Groovy block finder and chooses among them in two ways.
 * getBlockFinder resumes scanning from the saved server context. getBlockFinderAcceptingText
 * switches finders at a text position. The constructor wires each finder back to this family, so
 * its findBlocks can call getBlockFinderAcceptingText and the double-quote string finder can reach
 * the shared GString delimiter finder. When an upper family is set, both lookups ask it first, so
 * its answer takes priority over the Groovy ones. getDefaultBlockFinder returns the plain code
 * finder.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.groovy;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.DefaultBlockFinderFamily;

public class GroovyBlockFinderFamily extends DefaultBlockFinderFamily {

    /**
     * One shared instance per finder kind; anything that must persist between calls is kept in
     * ParagraphContext rather than in these objects.
     */
    private BlockFinder groovyBlockFinder;
    private BlockFinder groovyGStringDelimiterBlockFinder;
    private BlockFinder groovyMultilineCommentBlockFinder;
    private BlockFinder groovySinglelineCommentBlockFinder;
    private BlockFinder groovyDoubleQuoteStringBlockFinder;
    private BlockFinder groovySingleQuoteStringBlockFinder;
    private BlockFinder groovyTripleStringBlockFinder;

    /**
     * The paren, bracket and brace finders have no branch in getBlockFinder, so they are chosen
     * only through getBlockFinderAcceptingText.
     */
    private BlockFinder groovyParenBlockFinder;
    private BlockFinder groovyBracketBlockFinder;
    private BlockFinder groovyBraceBlockFinder;

    /**
     * Every finder gets setBlockFinderFamily before use because their findBlocks methods read
     * blockFinderFamily to look up other finders.
     */
    public GroovyBlockFinderFamily() {
        groovyBlockFinder = new GroovyBlockFinder();
        groovyBlockFinder.setBlockFinderFamily(this);

        groovyGStringDelimiterBlockFinder = new GroovyGStringDelimiterBlockFinder();
        groovyGStringDelimiterBlockFinder.setBlockFinderFamily(this);

        groovyMultilineCommentBlockFinder = new GroovyMultilineCommentBlockFinder();
        groovyMultilineCommentBlockFinder.setBlockFinderFamily(this);

        groovySinglelineCommentBlockFinder = new GroovySinglelineCommentBlockFinder();
        groovySinglelineCommentBlockFinder.setBlockFinderFamily(this);

        groovyDoubleQuoteStringBlockFinder = new GroovyDoubleQuoteStringWithoutPalioBlockFinder();
        groovyDoubleQuoteStringBlockFinder.setBlockFinderFamily(this);

        groovySingleQuoteStringBlockFinder = new GroovySingleQuoteStringWithoutPalioBlockFinder();
        groovySingleQuoteStringBlockFinder.setBlockFinderFamily(this);

        groovyTripleStringBlockFinder = new GroovyTripleStringWithoutPalioBlockFinder();
        groovyTripleStringBlockFinder.setBlockFinderFamily(this);

        groovyParenBlockFinder = new GroovyParenBlockFinder();
        groovyParenBlockFinder.setBlockFinderFamily(this);

        groovyBracketBlockFinder = new GroovyBracketBlockFinder();
        groovyBracketBlockFinder.setBlockFinderFamily(this);

        groovyBraceBlockFinder = new GroovyBraceBlockFinder();
        groovyBraceBlockFinder.setBlockFinderFamily(this);
    }

    /**
     * Maps the top server context to the finder that should resume it; e.g. an unclosed comment
     * leaves 50157 on top, so the next paragraph continues with the multiline comment finder. Any
     * code without a branch here yields null.
     */
    public BlockFinder getBlockFinder(ParagraphContext paragraphContext) {
        BlockFinder blockFinder = null;
        if (upperFamily != null) {
            blockFinder = upperFamily.getBlockFinder(paragraphContext);
        }
        if (blockFinder == null) {
            // Reads the server stack regardless of which side was set as the last context type.
            int lastContext = paragraphContext.getLastContextOnServer();
            if (lastContext == 50157) {
                blockFinder = groovyMultilineCommentBlockFinder;
            } else if (lastContext == 52163) {
                blockFinder = groovySinglelineCommentBlockFinder;
            } else if (lastContext == 26079) {
                blockFinder = groovyDoubleQuoteStringBlockFinder;
            } else if (lastContext == 28085) {
                blockFinder = groovySingleQuoteStringBlockFinder;
            } else if (lastContext == 86267) {
                blockFinder = groovyTripleStringBlockFinder;
            } else if (lastContext == 38115) {
                blockFinder = groovyBlockFinder;
            }
        }
        return blockFinder;
    }

    /**
     * Checks run in a fixed order and the first match wins; e.g. a '}' while the server stack ends
     * with 54169, 38115 satisfies both the GString delimiter and the brace checks, and the earlier
     * GString check takes it.
     */
    public BlockFinder getBlockFinderAcceptingText(ParagraphContext paragraphContext,
                                                   char[] text, int offset, int length) {
        BlockFinder blockFinder;
        if (upperFamily != null) {
            blockFinder = upperFamily.getBlockFinderAcceptingText(paragraphContext, text, offset, length);
            if (blockFinder != null) {
                return blockFinder;
            }
        }
        if (GroovyMultilineCommentBlockFinder.isStartText(text, offset, length,
                paragraphContext)) {
            return groovyMultilineCommentBlockFinder;
        } else if (GroovySinglelineCommentBlockFinder.isStartText(text, offset, length,
                paragraphContext)) {
            return groovySinglelineCommentBlockFinder;
        } else if (GroovyGStringDelimiterBlockFinder.isStartText(text, offset, length,
                paragraphContext)) {
            return groovyGStringDelimiterBlockFinder;
        } else if (GroovyDoubleQuoteStringWithoutPalioBlockFinder.isStartText(text, offset, length,
                paragraphContext)) {
            return groovyDoubleQuoteStringBlockFinder;
        } else if (GroovySingleQuoteStringWithoutPalioBlockFinder.isStartText(text, offset, length,
                paragraphContext)) {
            return groovySingleQuoteStringBlockFinder;
        } else if (GroovyTripleStringWithoutPalioBlockFinder.isStartText(text, offset, length,
                paragraphContext)) {
            return groovyTripleStringBlockFinder;
        } else if (GroovyParenBlockFinder.isStartText(text, offset, length,
                paragraphContext)) {
            return groovyParenBlockFinder;
        } else if (GroovyBracketBlockFinder.isStartText(text, offset, length,
                paragraphContext)) {
            return groovyBracketBlockFinder;
        } else if (GroovyBraceBlockFinder.isStartText(text, offset, length,
                paragraphContext)) {
            return groovyBraceBlockFinder;
        } else {
            // Null means no finder accepts text at this position.
            return null;
        }
    }

    public BlockFinder getDefaultBlockFinder() {
        return groovyBlockFinder;
    }

    /**
     * Used by the double-quote string finder, which casts its family to this class to reach the
     * shared delimiter instance.
     */
    public BlockFinder getGroovyGStringDelimiterBlockFinder() {
        return groovyGStringDelimiterBlockFinder;
    }
}
