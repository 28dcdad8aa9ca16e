/*
 * Handles the first parenthesis in the range: it emits the paren as a 56169 block and updates the
 * paragraph context to match. An opening paren pushes 56169 and passes the rest to
 * PalioParameterBlockFinder. An empty "()" pair is emitted as a single two-character block, and
 * scanning returns to GroovyLanguageBlockFinder. A closing paren unwinds the contexts stacked
 * while the parameter was parsed, then hands the rest back to GroovyLanguageBlockFinder. Only the
 * first paren matters, since every branch returns.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block.groovy;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;

public class ParenBlockFinder extends BlockFinder {
    @Override
    public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext,
                                                char[] text, final int offset, final int length,
                                                final int objectType) {
        LanguageBlockContainer blocks = new LanguageBlockContainer();

        int j = offset + length;
        for (int i = offset; i < j; i++) {
            // An empty pair yields the block (i, 2), and Groovy scanning resumes at i + 2. No
            // 56169 context is pushed, and an 8025 groovy-object context on top is dropped.
            if (text[i] == '(' && length >= 2 && text[i + 1] == ')') {
                blocks.add(new LanguageBlock(i, 2, 56169));

                i += 2;

                if (paragraphContext.getLastContextForGroovyObject() == 8025) {
                    paragraphContext.removeContext();
                }

                paragraphContext.setLastContextType(false);

                blocks.addAll(
                        new GroovyLanguageBlockFinder().findBlocks(paragraphContext,
                                text, i, offset + length - i, objectType));

                return blocks;
            }

            // A lone '(' opens a parameter list. 56169 is pushed, and PalioParameterBlockFinder,
            // which adds its own 26079 above it, scans from the next character.
            if (text[i] == '(') {
                paragraphContext.addContext(56169);

                blocks.add(new LanguageBlock(i, 1, 56169));

                i += 1;

                blocks.addAll(
                        new PalioParameterBlockFinder().findBlocks(paragraphContext,
                                text, i, offset + length - i, objectType));

                return blocks;
            }

            // On a closing paren, each layer is removed only when it is the one on top. The order
            // checked is 8025, then 26079, then 56169, then 8025 again.
            if (text[i] == ')') {
                paragraphContext.setPreviewEscapeChar();

                // For example, with 8025 on top followed underneath by 26079, 56169 and 8025, this
                // branch pops all four layers.
                if (paragraphContext.getLastContextOnServer() == 8025) {
                    paragraphContext.removeLastContextFromServer();

                    if (paragraphContext.getLastContextOnServer() == 26079) {
                        paragraphContext.removeLastContextFromServer();

                        if (paragraphContext.getLastContextForGroovyObject() == 56169) {
                            paragraphContext.removeLastContextFromServer();

                            if (paragraphContext.getLastContextForGroovyObject() == 8025) {
                                paragraphContext.removeLastContextFromServer();
                            }
                        }

                        paragraphContext.setLastContextType(false);
                    }
                }
                else if (paragraphContext.getLastContextOnServer() == 26079) {
                    paragraphContext.removeLastContextFromServer();

                    if (paragraphContext.getLastContextForGroovyObject() == 56169) {
                        paragraphContext.removeLastContextFromServer();

                        if (paragraphContext.getLastContextForGroovyObject() == 8025) {
                            paragraphContext.removeLastContextFromServer();
                        }
                    } else if (paragraphContext.getLastContextForGroovyObject() == 14043 ||
                        paragraphContext.getLastContextForGroovyObject() == 16049) {
                        if (paragraphContext.getLastContextOnServer() == 56169) {
                            paragraphContext.removeLastContextFromServer();
                        }
                    } else if (paragraphContext.getLastContextForGroovyObject() == 20061 &&
                            paragraphContext.getLastContextOnServer() == 56169) {
                        paragraphContext.removeLastContextFromServer();
                    }

                    paragraphContext.setLastContextType(false);
                }
                else if (paragraphContext.getLastContextForGroovyObject() == 56169) {
                    paragraphContext.removeLastContextFromServer();
                }

                // The ')' itself is always emitted as a one-character 56169 block, whichever
                // context branch ran.
                blocks.add(new LanguageBlock(i, 1, 56169));

                i += 1;

                blocks.addAll(
                        new GroovyLanguageBlockFinder().findBlocks(paragraphContext,
                                text, i, offset + length - i, objectType));

                return blocks;
            }
        }

        // Reached only when the range holds no parenthesis; no blocks are returned.
        return blocks;
    }
}
