/*
 * Handles the first parenthesis in a range: it picks a block type from the character, the last
 * context type and the last browser context, adjusts the ParagraphContext stack, and delegates the
 * rest to the finder matching the new state. The checks run in a fixed order, first an empty '()'
 * pair, then '(' for the browser contexts 20061, 14043 and 16049, then a server '(' that pushes
 * 56169, then the same cases for ')'. Every match returns, so characters before the first
 * parenthesis are skipped, at most one parenthesis is handled per call, and a range without one
 * yields an empty list.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;

public class ParenBlockFinder extends BlockFinder {
    @Override
    public final List<LanguageBlock> findBlocks(final ParagraphContext paragraphContext, final char[] chars, final int offset, final int length, final int type) {
        final LanguageBlockContainer languageSections = new LanguageBlockContainer();
        for (int i = offset, j = offset + length; i < j; i++) {
            // An empty pair becomes one two-character block, typed from the last browser context
            // when the last context type is true, or 56169 otherwise. In the browser case no block
            // is added when that context is none of 20061, 14043 and 16049.
            if (chars[i] == '(' && length >= 2 && chars[i + 1] == ')') {
                if (paragraphContext.getContextType()) { // jezeli true to mamy preview
                    if (paragraphContext.getLastContextOnBrowser() == 20061) {
                        languageSections.add(new LanguageBlock(i, 2, 20061));
                    } else if (paragraphContext.getLastContextOnBrowser() == 14043) {
                        languageSections.add(new LanguageBlock(i, 2, 14043));
                    } else if (paragraphContext.getLastContextOnBrowser() == 16049) {
                        languageSections.add(new LanguageBlock(i, 2, 14043));
                    }
                } else {
                    languageSections.add(new LanguageBlock(i, 2, 56169));
                }
                // i moves past both characters, so for a pair at 4 in a range with offset 4 and
                // length 6 the preview finder gets offset 6 and length 4.
                i = i + 2;

                // Only an 8025 on top is popped, such as the one the '$' token finders push before
                // they hand a '(' to this finder.
                if (paragraphContext.getLastContext() == 8025) {
                    paragraphContext.removeContext();
                }
                paragraphContext.setLastContextType(paragraphContext.isBrowserContextAfterParenClose());
                languageSections.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, chars, i, (offset + length) - i, type));
                return languageSections;
            }

            // In a preview under browser context 20061, 14043 or 16049, an opening parenthesis is
            // a one-character block of that type, nothing is pushed, and the text after it goes to
            // the string finder matching that context.
            if (chars[i] == '(' && paragraphContext.getContextType()
                    && paragraphContext.getLastContextOnBrowser() == 20061) {
                languageSections.add(new LanguageBlock(i, 1, 20061));
                i += 1;

                languageSections.addAll(new SingleStringBlockFinder().findBlocks(paragraphContext, chars, i, (offset + length) - i, type));
                return languageSections;
            }

            if (chars[i] == '(' && paragraphContext.getContextType()
                    && paragraphContext.getLastContextOnBrowser() == 14043) {
                languageSections.add(new LanguageBlock(i, 1, 14043));
                i += 1;

                languageSections.addAll(new DoubleStringWithNoPalioBlockFinder().findBlocks(paragraphContext, chars, i, (offset + length) - i,
                        type));
                return languageSections;
            }

            if (chars[i] == '(' && paragraphContext.getContextType()
                    && paragraphContext.getLastContextOnBrowser() == 16049) {
                languageSections.add(new LanguageBlock(i, 1, 16049));
                i += 1;

                languageSections.addAll(new DoubleStringWithPalioBlockFinder().findBlocks(paragraphContext, chars, i, (offset + length) - i,
                        type));
                return languageSections;
            }

            // Any other '(' opens server parameters: 56169 is pushed first, so the parameter
            // finder sees it as the last context and pushes 26079 over it.
            if (chars[i] == '(') {
                paragraphContext.addContext(56169);
                languageSections.add(new LanguageBlock(i, 1, 56169));
                i += 1;
                languageSections.addAll(new PalioParameterBlockFinder().findBlocks(paragraphContext, chars, i, (offset + length) - i, type));
                return languageSections;
            }
            // Closing parentheses under the same three browser contexts mirror the opening cases:
            // a one-character block of that type and no change to the stack.
            if (chars[i] == ')' && paragraphContext.getContextType()
                    && paragraphContext.getLastContextOnBrowser() == 20061) {
                languageSections.add(new LanguageBlock(i, 1, 20061));
                i += 1;

                languageSections.addAll(new SingleStringBlockFinder().findBlocks(paragraphContext, chars, i, (offset + length) - i, type));
                return languageSections;
            }

            if (chars[i] == ')' && paragraphContext.getContextType()
                    && paragraphContext.getLastContextOnBrowser() == 14043) {
                languageSections.add(new LanguageBlock(i, 1, 14043));
                i += 1;

                languageSections.addAll(new DoubleStringWithNoPalioBlockFinder().findBlocks(paragraphContext, chars, i, (offset + length) - i,
                        type));
                return languageSections;
            }

            if (chars[i] == ')' && paragraphContext.getContextType()
                    && paragraphContext.getLastContextOnBrowser() == 16049) {
                languageSections.add(new LanguageBlock(i, 1, 16049));
                i += 1;
                languageSections.addAll(new DoubleStringWithPalioBlockFinder().findBlocks(paragraphContext, chars, i, (offset + length) - i,
                        type));
                return languageSections;
            }

            if (chars[i] == ')') {
                // setPreviewEscapeChar is called before any context is popped.
                paragraphContext.setPreviewEscapeChar();
                // unwind the server contexts opened for this parenthesis
                if (paragraphContext.getLastContextOnServer() == 8025) {
                    paragraphContext.removeLastContextFromServer();

                    if (paragraphContext.getLastContextOnServer() == 26079) {
                        paragraphContext.removeLastContextFromServer();

                        if (paragraphContext.getLastContext() == 56169) {
                            paragraphContext.removeLastContextFromServer();

                            if (paragraphContext.getLastContext() == 8025) {
                                paragraphContext.removeLastContextFromServer();
                            }
                        }
                        paragraphContext.setLastContextType(paragraphContext.isBrowserContextAfterParenClose());
                    }
                } else if (paragraphContext.getLastContextOnServer() == 26079) {
                    paragraphContext.removeLastContextFromServer();

                    if (paragraphContext.getLastContext() == 56169) {
                        paragraphContext.removeLastContextFromServer();

                        if (paragraphContext.getLastContext() == 8025) {
                            paragraphContext.removeLastContextFromServer();
                        }
                    } else if (paragraphContext.getLastContext() == 20061
                            || paragraphContext.getLastContext() == 16049) {
                        if (paragraphContext.getLastContextOnServer() == 56169) {
                            paragraphContext.removeLastContextFromServer();
                        }
                    } else if (paragraphContext.getLastContext() == 14043) {
                        if (paragraphContext.getLastContextOnServer() == 56169) {
                            paragraphContext.removeLastContextFromServer();
                        }
                    }

                    paragraphContext.setLastContextType(paragraphContext.isBrowserContextAfterParenClose());
                } else if (paragraphContext.getLastContext() == 56169) {
                    paragraphContext.removeLastContextFromServer();
                }

                // Whatever was popped, the ')' is a one-character 56169 block and the preview
                // finder continues right after it.
                languageSections.add(new LanguageBlock(i, 1, 56169));
                i += 1;
                languageSections
                        .addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, chars, i, (offset + length) - i, type));
                return languageSections;
            }
        }
        return languageSections;
    }
}
