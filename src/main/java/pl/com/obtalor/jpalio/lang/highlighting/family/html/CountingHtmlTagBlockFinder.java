/*
 * Scans an HTML tag inside counting HTML, from '<' through the closing '>', on the browser stack
 * as context 8025. findBlocks pushes 8025 and walks the characters. At each position it first asks
 * the family for a finder that accepts the text there and hands over if one does, so such a finder
 * takes priority over the '>' test. At '>' it counts that character, pops the context and ends. If
 * the text ends first, 8025 stays on the stack.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.html;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class CountingHtmlTagBlockFinder extends BlockFinder {
	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text,
			int offset, int length, SyntaxDocument document) {
		int blockLength = 0;
		BlockFinder blockFinder = null;
		
		paragraphContext.setLastContextType(true);
		paragraphContext.addBrowserContext(8025);
		
		for(int i = offset; i < length; i++) {			
			blockFinder = blockFinderFamily.getBlockFinderAcceptingText(paragraphContext, text, i, length);
			if (blockFinder != null)
				return new BlockFinderResult(offset + blockLength, blockFinder);
			
			if (isEndText(text, i, length, paragraphContext)) {
				blockLength++;
				paragraphContext.removeContext();
				
				return new BlockFinderResult(offset + blockLength, null);
			}
			
			blockLength++;
		}
		
		return new BlockFinderResult(offset + blockLength, null);
	}
	
	public static boolean isStartText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
		return text[offset] == '<' && paragraphContext.getLastContextOnBrowser() == 4013;
	}
	
	public static boolean isEndText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
		return text[offset] == '>';
	}
	
	public int getLanguageType() {
		return 8025;
	}
}
