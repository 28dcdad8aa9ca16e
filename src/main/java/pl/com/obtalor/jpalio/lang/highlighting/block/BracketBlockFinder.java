/*
 * Handles the first square bracket in the slice and passes the remainder to the next finder,
 * tagging each bracket with 8025. An opening bracket pushes 54163 and, when it follows a 8025 or
 * 26079 context, also pushes 26079 and scans the parameters inside with PalioParameterBlockFinder;
 * a closing bracket unwinds those contexts from the server stack. ']' is set as the escape
 * character while inside, and setPreviewEscapeChar is called at the close.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;

public class BracketBlockFinder extends BlockFinder {

    @Override
    public final List<LanguageBlock> findBlocks(final ParagraphContext paragraphContext, final char[] characters,
                                                final int offset, final int length, final int state) {
        final LanguageBlockContainer languages = new LanguageBlockContainer();
        int lastContext;
        final int maxLength = offset + length;
        int position = offset;

        while (position < maxLength) {
            // An empty pair pops one 8025 from the server stack, if it is on top, without pushing
            // anything.
            if (characters[position] == LEFT_BRACKET && length >= 2 && characters[position + 1] == RIGHT_BRACKET) {
                // []
                languages.add(new LanguageBlock(position, 2, 8025));

                if (paragraphContext.getLastContextOnServer() == 8025) {
                    paragraphContext.removeLastContextFromServer();
                }

                languages.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, characters, position + 2,
                        length - 2, state));
                break;
            } else if (characters[position] == LEFT_BRACKET) {
                // The context is read before 54163 is pushed, so the branch choice below reflects
                // what enclosed the bracket.
                lastContext = paragraphContext.getLastContext();
                languages.add(new LanguageBlock(position, 1, 8025));
                position++;

                paragraphContext.addContext(54163);

                if (lastContext == 8025) {
                    paragraphContext.setEscapeChar(new char[] {RIGHT_BRACKET});
                    paragraphContext.addContext(26079);
                    languages.addAll(new PalioParameterBlockFinder().findBlocks(paragraphContext, characters, position,
                            offset + length - position, state));
                } else if (lastContext == 26079) {
                    paragraphContext.setEscapeChar(new char[] {RIGHT_BRACKET});
                    paragraphContext.addContext(26079);
                    languages.addAll(new PalioParameterBlockFinder().findBlocks(paragraphContext, characters, position,
                            offset + length - position, state));
                } else if (lastContext == 1) {
                    paragraphContext.setEscapeChar(new char[] {RIGHT_BRACKET});
                    languages.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, characters, position,
                            offset + length - position, state));
                } else {
                    // With assertions off, an unknown context adds one more step to the one
                    // already taken, so the loop resumes two characters after the bracket, and the
                    // bracket block already added stays in the result.
                    assert false : "Incorrect language";
                    position++;
                    continue;
                }
                break;
            } else if (characters[position] == RIGHT_BRACKET) {
                paragraphContext.setPreviewEscapeChar();

                // Unwinds the contexts an opening bracket may have left, checking each before
                // popping. For example, a server stack ending 8025, 54163, 26079 takes the second
                // branch and loses all three, and one ending 54163, 26079, 8025 takes the first
                // branch and also loses all three.
                if (paragraphContext.getLastContextOnServer() == 8025) {
                    paragraphContext.removeLastContextFromServer();

                    if (paragraphContext.getLastContextOnServer() == 26079) {
                        paragraphContext.removeLastContextFromServer();
                    }

                    if (paragraphContext.getLastContextOnServer() == 54163) {
                        paragraphContext.removeLastContextFromServer();
                    }

                    if (paragraphContext.getLastContextOnServer() == 8025) {
                        paragraphContext.removeLastContextFromServer();
                    }
                } else if (paragraphContext.getLastContextOnServer() == 26079) {
                    paragraphContext.removeLastContextFromServer();

                    if (paragraphContext.getLastContextOnServer() == 54163) {
                        paragraphContext.removeLastContextFromServer();

                        if (paragraphContext.getLastContextOnServer() == 8025) {
                            paragraphContext.removeLastContextFromServer();
                        }
                    }
                }

                // The side is reset with isBrowserContextAfterBracketClose, and the colour is
                // fixed at 8025 here, unlike in BraceBlockFinder.
                paragraphContext.setLastContextType(paragraphContext.isBrowserContextAfterBracketClose());
                languages.add(new LanguageBlock(position, 1, 8025));
                position++;

                languages.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, characters, position,
                        offset + length - position, state));
                break;
            } else {
                assert false : "Incorrect character +" + characters[position] + "+";
                position++;
            }
        }

        return languages;
    }
}
