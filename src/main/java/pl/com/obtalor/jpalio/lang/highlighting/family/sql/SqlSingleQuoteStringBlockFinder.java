/*
 * Scans a single-quoted SQL string and marks it on the ParagraphContext as server context 74231.
 * If a quote arrives while 74231 is last, findBlocks treats it as the close of a string opened
 * earlier and consumes only that quote. Otherwise it adds 74231 and walks forward from the opening
 * quote. It steps over two-character escapes, either a backslash with the next character or ^
 * followed by a quote. At the first quote that is not escaped, it calls removeContext and returns
 * the index just past that quote. If the end comes first, the context is not removed.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.sql;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class SqlSingleQuoteStringBlockFinder extends BlockFinder {
	
	/*
	 * (non-Javadoc)
	 * @see pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder#findBlocks(pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext, char[], int, int, torn.editor.syntax.SyntaxDocument)
	 */
	@Override
	public BlockFinderResult findBlocks(		
			ParagraphContext paragraphContext,
			char[] txt, 
			int offset, 
			int length,
			SyntaxDocument document
	) {
		paragraphContext.setLastContextType(false);
		
		int blockLength = 0;
		
		// The quote consumed here closes a string whose 74231 context was added by an earlier
		// call.
		if(txt[offset] == '\'' && paragraphContext.getLastContextOnServer() == 74231) {
			paragraphContext.removeContext();
			return new BlockFinderResult(offset + 1, null); 
		} else {
			paragraphContext.addServerContext(74231);
		}
		
		// The scan starts on the opening quote, and the i != offset test keeps that quote from
		// counting as the end. For example, with "'ab'", offset 0 and length 4, indexes 1 and 2
		// are counted and index 3 ends the scan, so the result is 4.
		for(int i = offset; i < length; i++) {
			if(isStringEscapeCharacters(txt, i, length)) {
				blockLength += 2;
				// Skipping the second character of an escape is what keeps the quote in ^' from
				// closing the string.
				i++;
			} else if(i != offset && isEndText(txt, i, length, paragraphContext)) {
				paragraphContext.removeContext();
				i++;
				return new BlockFinderResult(i, null); 
			} else {
				blockLength++;
			}
		}		
		
		// Reached when no closing quote appears before length, so the block runs to where counting
		// stopped.
		return new BlockFinderResult(offset + blockLength, null); 
	}
	
	public static boolean isStartText(		
			char[] txt, 
			int offset, 
			int length,
			ParagraphContext paragraphContext
	) {
		// Accepts any quote, whatever the context.
		return txt[offset] == '\'';
	}
	
	public static boolean isEndText(		
			char[] txt, 
			int offset, 
			int length,
			ParagraphContext paragraphContext
	) {
		 
		// The length >= 2 test looks at the total length and not the remaining length.
		if(txt[offset] == '\\' && length >= 2) {
			// sequence: "\" 
			return false;
		}
		
		if(txt[offset] == '^' && offset + 1 < length && txt[offset + 1] == '\'') {
			// sequence: ^' 
			return false;
		}
		
		// Inside findBlocks this test is reached only after isStringEscapeCharacters has rejected
		// the position, so there only the quote test decides.
		return txt[offset] == '\''; 
	}
	
	public static boolean isStringEscapeCharacters(		
			char[] txt, 
			int offset, 
			int length
	) {
		// When this returns true, findBlocks counts two characters and skips past the second one.
		if(txt[offset] == '\\' && length >= 2) {
			// sequence: "\" 
			return true;
			
		} else if(txt[offset] == '^' && offset + 1 < length && txt[offset + 1] == '\'') {
			// sequence: ^' 
			return true;
			
		} else {
			return false;
		}
	}
	
	/* (non-Javadoc)
	 * @see pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder#getLanguageType()
	 */
	@Override
	public int getLanguageType() {
		return 74231;
	}
	
}
