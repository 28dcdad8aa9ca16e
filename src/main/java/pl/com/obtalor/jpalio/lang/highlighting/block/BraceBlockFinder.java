/*
 * Handles the first brace found in the slice, emits a block for it and hands the rest of the slice
 * to another finder, so the result is this brace plus whatever the chain of finders returns. An
 * opening brace pushes a brace context and picks the follow-up finder from the forced context; a
 * closing brace pops brace contexts from the server and browser stacks before scanning on. The
 * shared ParagraphContext carries the context stacks and escape characters between finders, so the
 * order of its calls matters.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.HtmlTagBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.NestedJavaScriptBlockFinder;

public class BraceBlockFinder extends BlockFinder {
    @Override
    public final List<LanguageBlock> findBlocks(
            final ParagraphContext paragraphContext, final char[] characters,
            final int offset, final int length, final int state) {
        final LanguageBlockContainer languages = new LanguageBlockContainer();
        final int maxLength = offset + length;
        int position = offset;
        int lastContext;

        while (position < maxLength) {
            // An empty pair is coloured as one 2-character block and changes no context before
            // scanning on.
            if (characters[position] == LEFT_BRACE && length >= 2
                    && characters[position + 1] == RIGHT_BRACE) {
                lastContext = paragraphContext.getLastContext();

                // Inside one of the three string contexts the brace takes that string's code, so
                // the string colouring continues; otherwise it gets 8025.
                if (lastContext == 20061 || lastContext == 14043
                        || lastContext == 16049) {
                    languages.add(new LanguageBlock(position, 2, lastContext));
                } else {
                    languages.add(new LanguageBlock(position, 2, 8025));
                }
                // {}
                languages.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, characters, position + 2,
                        length - 2, state));
                break;
            } else if (characters[position] == LEFT_BRACE) {
                // forceAddBraceContext runs before getLastContext is read, so the colour choice
                // below sees the context as it stands after the brace.
                paragraphContext.forceAddBraceContext(52157);

                lastContext = paragraphContext.getLastContext();

                if (lastContext == 20061 || lastContext == 14043
                        || lastContext == 16049) {
                    languages.add(new LanguageBlock(position, 1, lastContext));
                } else {
                    languages.add(new LanguageBlock(position, 1, 8025));
                }
                position++;

                // The forced context decides which finder scans the inside. Every case except
                // 14043 and 16049 sets '}' as the escape character, and the default pushes no
                // context and only scans on.
                switch (paragraphContext.getForceContext()) {
                    case 30091:
                    case 32097:
                        paragraphContext.setEscapeChar(new char[] {RIGHT_BRACE});
                        paragraphContext.addContext(32097);
                        languages.addAll(new NestedJavaScriptBlockFinder().findBlocks(paragraphContext, characters,
                                position, offset + length - position, state));
                        break;
                    case 4013:
                        paragraphContext.setEscapeChar(new char[] {RIGHT_BRACE});
                        paragraphContext.addContext(4013);
                        languages.addAll(new HtmlTagBlockFinder().findBlocks(paragraphContext, characters, position,
                                offset + length - position, state));
                        break;
                    case 14043:
                        paragraphContext.addContext(14043);
                        languages.addAll(new DoubleStringWithNoPalioBlockFinder().findBlocks(paragraphContext,
                                characters, position, offset + length - position, state));
                        break;
                    case 16049:
                        paragraphContext.addContext(16049);
                        languages.addAll(new DoubleStringWithPalioBlockFinder().findBlocks(paragraphContext, characters,
                                position, offset + length - position, state));
                        break;
                    case 20061:
                        paragraphContext.setEscapeChar(new char[] {RIGHT_BRACE});
                        paragraphContext.addContext(20061);
                        languages.addAll(new SingleStringBlockFinder().findBlocks(paragraphContext, characters,
                                position, offset + length - position, state));
                        break;
                    default:
                        paragraphContext.setEscapeChar(new char[] {RIGHT_BRACE});
                        languages.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, characters,
                                position, offset + length - position, state));
                }
                break;
            } else if (characters[position] == RIGHT_BRACE) {
                // Calls setPreviewEscapeChar, then drops 52157 from the server stack and 32097
                // from the browser stack only when each is on top, so a closing brace with no
                // matching context leaves the stacks as they are.
                paragraphContext.setPreviewEscapeChar();

                if (paragraphContext.getLastContextOnServer() == 52157) {
                    paragraphContext.removeLastContextFromServer();
                }

                if (paragraphContext.getLastContextOnBrowser() == 32097) {
                    paragraphContext.removeLastContextFromBrowser();
                }

                // The side to continue on, browser or server, is reset before the colour is chosen
                // from getLastContext.
                paragraphContext.setLastContextType(paragraphContext.isBrowserContextAfterBraceClose());

                lastContext = paragraphContext.getLastContext();

                if (lastContext == 20061 || lastContext == 14043
                        || lastContext == 16049) {
                    languages.add(new LanguageBlock(position, 1, lastContext));
                } else {
                    languages.add(new LanguageBlock(position, 1, 8025));
                }
                position++;

                languages.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, characters, position,
                        offset + length - position, state));
                break;
            } else {
                // Only brace characters are expected at the slice start; with assertions off,
                // other characters are skipped one by one until a brace appears.
                assert false : "Incorrect character +" + characters[position] + "+";
                position++;
            }
        }

        return languages;
    }
}
