/*
 * Scans a Groovy triple-double-quoted string in server code, kept on the server stack as context
 * 86267. If three quotes start the block while 86267 is already on top, they close the string: the
 * context is popped and three characters are consumed. Otherwise findBlocks pushes the context and
 * scans for the next triple quote, popping the context there. When the text ends first, the
 * context stays pushed, so scanning can carry on inside the string.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.groovy;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class GroovyTripleStringWithoutPalioBlockFinder extends BlockFinder {
	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text,
			int offset, int length, SyntaxDocument document) {
		
		int blockLength = 0;
		
		paragraphContext.setLastContextType(false);
		
		if (isEndText(text, offset, length, paragraphContext) && paragraphContext.getLastContextOnServer() == 86267) {
			paragraphContext.removeContext();
			
			return new BlockFinderResult(offset + 3, null);
		}
		
		// A string resumed on a later paragraph is already on the stack and has no opening quotes.
		int contentStart = paragraphContext.addServerContext(86267) ? offset + 3 : offset;
		
		for (int i = offset; i < length; i++) {
			// The three opening quotes are skipped so they are not read as the end.
			if (i >= contentStart && isEndText(text, i, length, paragraphContext)) {
				// Example: for """ab""" at offset 0 with a fresh push, contentStart is 3. The loop
				// reaches i=5 with blockLength 5, and adding 3 gives an end of 8.
				blockLength += 3;
				
				paragraphContext.removeContext();
				
				return new BlockFinderResult(offset + blockLength, null);
			}
			
			blockLength += 1;
		}
		
		return new BlockFinderResult(offset + blockLength, null);
	}
	
	public static boolean isStartText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
		// Needs at least three characters left, so that the lookahead at offset + 2 stays in
		// bounds.
		return (length - offset) >= 3 && text[offset] == '"' && text[offset + 1] == '"' && text[offset + 2] == '"' &&
			(paragraphContext.getLastContextOnServer() == 38115 || 
			paragraphContext.getLastContextOnServer() == 86267);
	}
	
	public static boolean isEndText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
		 return (length - offset) >= 3 && text[offset] == '"' && text[offset + 1] == '"' && text[offset + 2] == '"';
	}
	
	public int getLanguageType() {
		return 86267;
	}
}
