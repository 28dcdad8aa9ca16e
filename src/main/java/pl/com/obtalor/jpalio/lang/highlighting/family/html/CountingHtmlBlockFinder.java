/*
 * Scans HTML text nested inside counted brackets, kept on the browser stack as context 4013.
 * findBlocks pushes 4013 and walks the characters. It hands over to the brace finder for a '}'
 * while a counting brace is open, or to any family finder at the first position that finder
 * accepts. It ends the block at a '}' when no counting brace is open. A ')' is either plain text
 * or, when the top server context is 44135, drops 4013 and hands over. The two private helpers
 * search the stacks from the top to decide which closer belongs to the current level.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.html;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;
import pl.com.obtalor.jpalio.lang.highlighting.family.palio.PalioBraceBlockFinder;

import torn.editor.syntax.SyntaxDocument;

public class CountingHtmlBlockFinder extends BlockFinder {
	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text,
            int offset, int length, SyntaxDocument document) {
		int blockLength = 0;
		BlockFinder blockFinder = null;
		
		paragraphContext.setLastContextType(true);
		// Pushed anew on each call. The ending '}' pops it through removeContext. The hand-over
		// paths leave it on the stack, except when a PalioBraceBlockFinder follows or in the 44135
		// case.
		paragraphContext.addBrowserContext(4013);
		
		for(int i = offset; i < length; i++) {
			// Checked before the family lookup, so a closing brace for an open 108333 goes to the
			// brace finder and not to some other finder. The '}' itself is left for that finder to
			// consume.
			if (text[i] == '}' && isAnyRightBraceLeftForCountingHtml(paragraphContext)) {
				blockFinder = ((HtmlBlockFinderFamily)blockFinderFamily).getCountingHtmlBraceBlockFinder();
                return new BlockFinderResult(offset + blockLength, blockFinder);
            } else if (text[i] == ')' && !isAnyRightParenLeftForCountingHtmlInForceHtml(paragraphContext)) {
                if (paragraphContext.getLastContextOnServer() == 44135) {
                    paragraphContext.removeLastContextFromBrowser();

                    blockFinder = blockFinderFamily.getBlockFinderAcceptingText(paragraphContext, text, i, length);

                    return new BlockFinderResult(offset + blockLength, blockFinder);
                }
                else
                    blockLength++;
            }
            else {
                blockFinder = blockFinderFamily.getBlockFinderAcceptingText(paragraphContext, text, i, length);
                if (blockFinder != null) {
                    if (blockFinder instanceof PalioBraceBlockFinder)
                        paragraphContext.removeLastContextFromBrowser();

                    return new BlockFinderResult(offset + blockLength, blockFinder);
                }
                else if (isEndText(text, i, length, paragraphContext)) {
                    paragraphContext.removeContext();
                    return new BlockFinderResult (offset + blockLength, null);
                }

                blockLength++;
            }
		}
		
		return new BlockFinderResult(offset + blockLength, null);
	}
	
	public static boolean isStartText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
		// Compares getLastContext rather than the browser top and ignores the character. The
		// finder therefore starts wherever 4013 is the last context of any kind.
		if (paragraphContext.getLastContext() == 4013) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isEndText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
		if (text[offset] == '}' && !isAnyRightBraceLeftForCountingHtml(paragraphContext)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Scans the browser stack from the top and returns true at the first 108333 it meets. So any
	 * open counting brace anywhere on that stack counts, and an empty stack gives false.
	 */
	private static boolean isAnyRightBraceLeftForCountingHtml(ParagraphContext paragraphContext) {
		List<Integer> browserContext = paragraphContext.getBrowserLexerContext();
		
		for (int i = browserContext.size() - 1; i >= 0; i--) {
			int context = browserContext.get(i);
			
			if (context == 4013 || 
				context == 110339 || 
				context == 112345)
				continue;
			
			if (context == 108333)
				return true;
		}
		
		return false;
	}
	
	/**
	 * Stops at the first flat-list entry that is not 4013, 110339 or 108333, and returns whether
	 * that entry is 112345. Example: [2007, 112345, 4013] skips 4013 and returns true. An empty
	 * list, or one holding only those three, gives false.
	 */
	private static boolean isAnyRightParenLeftForCountingHtmlInForceHtml(ParagraphContext paragraphContext) {
		List<Integer> flatContext = paragraphContext.getFlatContext();

        for (int i = flatContext.size() - 1; i >= 0; i--) {
            int context = flatContext.get(i);

            if (context == 4013 ||
                context == 110339 ||
                context == 108333)
                continue;

            // the first context outside counting HTML decides
            return context == 112345;
        }

        return false;
	}
	
	public int getLanguageType() {
		return 4013;
	}
}
