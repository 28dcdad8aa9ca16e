/*
 * Scans a single-quoted Groovy string in server code and tracks it on the server stack as context
 * 28085. A quote met while 28085 is already on top closes the string, and only that character is
 * consumed. Otherwise findBlocks pushes 28085, skips escape pairs and stops after the first
 * unescaped quote past the start, popping the context there. If the text ends first, the context
 * stays pushed.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.groovy;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class GroovySingleQuoteStringWithoutPalioBlockFinder extends BlockFinder {
	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text,
			int offset, int length, SyntaxDocument document) {
		
		int blockLength = 0;
		
		paragraphContext.setLastContextType(false);
		
		if (text[offset] == '\'' && paragraphContext.getLastContextOnServer() == 28085) {
			paragraphContext.removeContext();
			
			return new BlockFinderResult(offset + 1, null);
		}
		
		paragraphContext.addServerContext(28085);
		
		// Example: for 'a\'b' at offset 0, the i != offset test skips the opening quote at i=0. At
		// i=2 the pair \' is counted as 2, and the quote at i=5 ends the scan, returning 6.
		for (int i = offset; i < length; i++) {
			if (isStringEscapeCharacters(text, i, length)) {
				blockLength += 2;
				i++;
				continue;
			}
			
			if (i != offset && isEndText(text, i, length, paragraphContext)) {
				paragraphContext.removeContext();
				
				return new BlockFinderResult(i + 1, null);
			}
			
			blockLength += 1;
		}
		
		// Reached only when no closing quote is found before length. The block then runs to length
		// and 28085 stays on the stack.
		return new BlockFinderResult(offset + blockLength, null);
	}
	
	public static boolean isStartText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
		return text[offset] == '\'' && 
				(paragraphContext.getLastContextOnServer() == 38115 || 
				paragraphContext.getLastContextOnServer() == 26079);
	}
	
	public static boolean isEndText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
		
		// A backslash, or a caret followed by a quote, never ends the string. These are the same
		// pairs that isStringEscapeCharacters reports as escapes.
		if (text[offset] == '\\' && (length - offset) >= 2)
			return false;
		
		if (text[offset] == '^' && (length - offset) >= 2 && text[offset + 1] == '\'')
			return false;
		
		return text[offset] == '\'';
	}
	
	public static boolean isStringEscapeCharacters(char[] text, int offset, int length) {
		
		if (text[offset] == '\\' && (length - offset) >= 2)
			return true;
		
		if (text[offset] == '^' && (length - offset) >= 2 && text[offset + 1] == '\'')
			return true;
		
		return false;
	}
	
	public int getLanguageType() {
		return 28085;
	}
}
