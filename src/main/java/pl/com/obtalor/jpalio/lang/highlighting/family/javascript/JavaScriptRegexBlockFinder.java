/*
 * Measures a regex literal from its opening '/' to its closing '/'. A backslash and the character
 * after it are skipped as one escape, and one trailing g or i flag is included. It neither pushes
 * nor pops any context, so the whole literal is found in a single call.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.javascript;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class JavaScriptRegexBlockFinder extends BlockFinder {

	@Override
	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text, int offset, int length, SyntaxDocument document) {
		paragraphContext.setLastContextType(true);
		
		int blockLength = 0;

		// There is no context to resume from, so an unterminated literal simply runs to the end of
		// the text.
		for (int i = offset; i < length; i++) {
			if (isStringEscapeCharacters(text, i, length)) {
				blockLength += 2;
				i++;
			}
			else if (i != offset && isEndText(text, i, length, paragraphContext)) {
				// For "/ab/g" at offset 0, the closing '/' is at i = 3, so 3 + 2 gives an end of
				// 5. Only one flag character is counted, so in "/a/gi" the 'i' is left outside.
				if (isEndingWithRegexpFlag(text, i, length)) {
					blockLength += 2;
				}
				else {
					blockLength += 1;
				}
				return new BlockFinderResult(offset + blockLength, null);
			}
			else {
				blockLength++;
			}
		}
		return new BlockFinderResult(offset + blockLength, null);
	}
	
	private boolean isEndingWithRegexpFlag(char[] text, int i, int length) {
		// Checks the room after i, so a closing '/' at the last position has no flag.
		return i + 1 < length && (text[i + 1] == 'g' || text[i + 1] == 'i');  
	}
	
	public static boolean isStringEscapeCharacters(char[] text, int offset, int length) {
		// A backslash counts as an escape only when another character follows it.
		return text[offset] == '\\' && offset + 1 < length;
	}


	public static boolean isStartText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
		// The non-whitespace test keeps a spaced division such as "a / b" from being read as a
		// regex start.
		return (length - offset >= 2) 
				&& (text[offset] == '/') 
				&& !Character.isWhitespace(text[offset + 1])
				&& (paragraphContext.getLastContextOnBrowser() == 46145);
	}

	public static boolean isEndText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
		return (length >= 1)
				&& (text[offset] == '/');
	}
	
	@Override
	public int getLanguageType() {
		return 48151;
	}

}
