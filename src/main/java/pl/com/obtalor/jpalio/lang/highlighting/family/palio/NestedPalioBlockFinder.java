/*
 * Scans a $-prefixed Palio reference nested inside another context, pushing server context 14043
 * for its span. The first position is treated specially: operator prefixes are consumed whole, and
 * "$(" is handed to the forced HTML delimiter finder. After that, each position is first offered
 * to the family's other finders, then tested for an end character. At the end, the context is
 * popped, the context type is recomputed from the remaining server stack, and control may go to
 * the parameter finder. The end character itself is not consumed.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.palio;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class NestedPalioBlockFinder extends BlockFinder {
	
	@Override
	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text, int startIdx, int maxIdx, SyntaxDocument syntaxDocument) {

		paragraphContext.setLastContextType(false);
		paragraphContext.addServerContext(14043);
		
		int length = 0;

		for (int i = startIdx; i < maxIdx; i++) {

			if (i == startIdx) {

				// The operator helpers check the characters after the '$', not text[i]. Two-symbol
				// operators are tried first so "$==" is taken as three characters instead of "$=".
				// The i += 2 plus the loop's increment resumes at the fourth character.
				if (PalioBlockFinder.isPalioOperatorWithTwoSymbolStart(text, maxIdx, i)) {

					length += 3;
					i += 2;
				} else if (PalioBlockFinder.isLocalVariableOrObjectOrHashParamStart(text, maxIdx, i)) {

					length += 2;
					i += 1;
				} else if (PalioBlockFinder.isPalioOperatorWithOneSymbolStart(text, maxIdx, i)) {

					length += 2;
					i += 1;
				} else if (ForceHtmlDelimiterBlockFinder.isStartText(text, i, maxIdx, paragraphContext)) {

					// leave this block and hand over to the $( ... ) delimiter finder
					paragraphContext.removeLastContextFromServer();

					BlockFinder blockFinder = ((PalioBlockFinderFamily) getFamily()).getForceHtmlDelimiterBlockFinder();

					return new BlockFinderResult(startIdx + length, blockFinder);
				} else {
					length += 1;
				}
			} else {

				BlockFinder blockFinder = blockFinderFamily.getBlockFinderAcceptingText(paragraphContext, text, i, maxIdx);

				// A plain Palio start is ignored here, so a '$' inside a nested reference does not
				// open another top-level reference.
				if (blockFinder instanceof PalioBlockFinder) {

					blockFinder = null;
				}

				if (blockFinder != null) {

					// Before the double-quote string finder takes over, the nested context is
					// removed.
					if (blockFinder instanceof PalioDoubleQuoteStringWithPalioBlockFinder) {

						paragraphContext.removeContext();
					}

					return new BlockFinderResult(startIdx + length, blockFinder);
				} else if (isEndText(text, i, maxIdx, paragraphContext)) {

					paragraphContext.removeContext();

					// browser context unless still inside an enclosing server-side block
					paragraphContext.setLastContextType(isBrowserContextAfterSemicolon(paragraphContext));

					// Inside an enclosing 42129 context, the parameter finder continues instead of
					// no successor.
					if (paragraphContext.getLastContext() == 42129) {

						blockFinder = ((PalioBlockFinderFamily) blockFinderFamily).getPalioParameterBlockFinder();
					}

					return new BlockFinderResult(startIdx + length, blockFinder);
				} else {

					length += 1;
				}
			}
		}

		return new BlockFinderResult(startIdx + length, null);
	}
	
	/**
	 * Walks the server stack from the top down. A 96297 entry stops the search with true, and the
	 * first of the listed server codes found gives false. An empty stack, or one with none of
	 * these codes, yields true.
	 */
	private boolean isBrowserContextAfterSemicolon(ParagraphContext paragraphContext) {
		
		boolean isBrowserLanguage = true;
		
		List<Integer> serverContexts = paragraphContext.getServerLexerContext();
		
		if (!serverContexts.isEmpty()) {
			
			for (int i = serverContexts.size() - 1; i >= 0; i--) {
				
				if (serverContexts.get(i) == 96297) {
					
					break;
				}
				
				if ((serverContexts.get(i) == 12037)
						|| (serverContexts.get(i) == 14043)
						|| (serverContexts.get(i) == 34103)
						|| (serverContexts.get(i) == 36109)
						|| (serverContexts.get(i) == 44137)) {
					
					isBrowserLanguage = false;
					break;
				}
			}
		}
		
		return isBrowserLanguage;
	}

	/**
	 * Any '$' starts a nested reference except "$$", "$(", "$[", comment starts and a "$\" not
	 * followed by '('. Unlike PalioBlockFinder, no context code is checked and "$/" is not
	 * excluded.
	 */
	public static boolean isStartText(char[] text, int idx, int maxIdx, ParagraphContext paragraphContext) {
		
 		if ((idx + 1 < maxIdx) && (text[idx] == '$') && (text[idx + 1] == '$')) {
 			
 			return false;
 		}
 		else if ((idx + 1 < maxIdx) && (text[idx] == '$') && (text[idx + 1] == '(')) {
 			
 			return false;
 		}
 		else if ((idx + 1 < maxIdx) && (text[idx] == '$') && (text[idx + 1] == '[')) {
 			
 			return false;
 		}
 		else if (PalioMultilineCommentBlockFinder.isStartText(text, idx, maxIdx, paragraphContext)) {
 			
 			return false;
 		}
 		else if (PalioSinglelineCommentBlockFinder.isStartText(text, idx, maxIdx, paragraphContext)) {
 			
 			return false;
     	}
 		else if ((idx + 2 < maxIdx) && (text[idx] == '$') && (text[idx + 1] == '\\') && (text[idx + 2] != '(') ) {
     		
 			// $\ is an escape sequence
 			return false;
 		}
     	else if (text[idx] == '$') {
 			
 			return true;
 		}

		return false;
	}
	
	public static boolean isEndText(char[] text, int idx, int maxIdx, ParagraphContext paragraphContext) {

		// Letters, digits, underscore and dot continue a reference, so "$a.b_1" is scanned as one
		// block.
		if (!Character.isLetter(text[idx])
				&& !Character.isDigit(text[idx])
				&& text[idx] != '_'
				&& text[idx] != '.') {
			
			return true;
		}

		return false;
	}
	
	@Override
	public int getLanguageType() {
		
		return 14043;
	}
}
