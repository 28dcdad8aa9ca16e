/*
 * Scans a top-level $-prefixed Palio reference, pushing server context 12037 while it runs. The
 * first position consumes an operator prefix of up to three characters. After that, letters,
 * digits, underscores and dots extend the block until some other character ends it. At that end
 * character the family is asked which finder accepts it: with none, 12037 is popped; otherwise
 * 12037 stays pushed and the found finder takes over. The static prefix helpers are shared with
 * NestedPalioBlockFinder.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.palio;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class PalioBlockFinder extends BlockFinder {
	
	@Override
	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text, int startIdx, int maxIdx, SyntaxDocument syntaxDocument) {

		paragraphContext.setLastContextType(false);
		paragraphContext.addServerContext(12037);
		
		int length = 0;

		for (int i = startIdx; i < maxIdx; i++) {

			if (i == startIdx) {

				if (isPalioOperatorWithTwoSymbolStart(text, maxIdx, i)) {

					length += 3;
					i += 2;
				} else if (isLocalVariableOrObjectOrHashParamStart(text, maxIdx, i)) {

					length += 2;
					i += 1;
				} else if (isPalioOperatorWithOneSymbolStart(text, maxIdx, i)) {

					length += 2;
					i += 1;
				} else {

					length += 1;
				}
			} else {

				// Unlike the nested finder, other finders are consulted only at the end character,
				// never in the middle of a name.
				if (isEndText(text, i, maxIdx, paragraphContext)) {

					BlockFinder blockFinder = blockFinderFamily.getBlockFinderAcceptingText(paragraphContext, text, i, maxIdx);

					// Popping only when nobody takes over leaves 12037 on the stack for a
					// successor block that still belongs to this reference.
					if (blockFinder == null) {

						paragraphContext.removeLastContextFromServer();
					}

					return new BlockFinderResult(startIdx + length, blockFinder);
				} else {

					length += 1;
				}
			}
		}

		// Reaching maxIdx without an end character leaves 12037 pushed.
		return new BlockFinderResult(startIdx + length, null);
	}

	public static boolean isLocalVariableOrObjectOrHashParamStart(char[] text, int maxIdx, int i) {
		
		// Reads text[i + 1] only when it is below maxIdx.
		return ((i + 1 < maxIdx) && ((text[i + 1] == '*') || (text[i + 1] == '@') || (text[i + 1] == '#')));
	}
	
	public static boolean isPalioOperatorWithOneSymbolStart(char[] text, int maxIdx, int i) {
		
		// The ten single operator characters are checked at i + 1. '*' also matches the previous
		// helper, which findBlocks tries first.
		return ((i + 1 < maxIdx)
				&& ((text[i + 1] == '=')
						|| (text[i + 1] == '<')
						|| (text[i + 1] == '>')
						|| (text[i + 1] == '!')
						|| (text[i + 1] == '?')
						|| (text[i + 1] == '+')
						|| (text[i + 1] == '*')
						|| (text[i + 1] == '&')
						|| (text[i + 1] == '^')
						|| (text[i + 1] == '%')));
	}
	
	public static boolean isPalioOperatorWithTwoSymbolStart(char[] text, int maxIdx, int i) {
		
		// Needs the third character below maxIdx: "$++" fits exactly when maxIdx is i + 3. The
		// pair "-=" has no one-symbol counterpart.
		return ((i + 2 < maxIdx)
				&& (((text[i + 1] == '=') && (text[i + 2] == '='))
						|| ((text[i + 1] == '<') && (text[i + 2] == '='))
						|| ((text[i + 1] == '>') && (text[i + 2] == '='))
						|| ((text[i + 1] == '<') && (text[i + 2] == '>'))
						|| ((text[i + 1] == '!') && (text[i + 2] == '='))
						|| ((text[i + 1] == '@') && (text[i + 2] == '='))
						|| ((text[i + 1] == '+') && (text[i + 2] == '+'))
						|| ((text[i + 1] == '-') && (text[i + 2] == '='))
						|| ((text[i + 1] == '-') && (text[i + 2] == '-'))
						|| ((text[i + 1] == '*') && (text[i + 2] == '='))
						|| ((text[i + 1] == '&') && (text[i + 2] == '='))
						|| ((text[i + 1] == '&') && (text[i + 2] == '&'))
						|| ((text[i + 1] == '|') && (text[i + 2] == '='))
						|| ((text[i + 1] == '|') && (text[i + 2] == '|'))
						|| ((text[i + 1] == '^') && (text[i + 2] == '='))
						|| ((text[i + 1] == '%') && (text[i + 2] == '='))));
	}

	/**
	 * The exclusions are tested in order before any '$' is accepted. For "$\(", the escape branch
	 * is skipped because '(' follows, so the final branch decides. That branch also refuses starts
	 * while the top browser context is 20061 or 22067, or the top server context is 30091.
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
		else if ((idx + 1 < maxIdx) && (text[idx] == '$') && (text[idx + 1] == '/') ) {
 			
 			// $/ is an escape sequence
 			return false;
 		}
 		else if ((idx + 2 < maxIdx) && (text[idx] == '$') && (text[idx + 1] == '\\') && (text[idx + 2] != '(') ) {
 			
 			// $\ is an escape sequence
 			return false;
 		}
     	else if ((text[idx] == '$')
     			&& (paragraphContext.getLastContextOnBrowser() != 20061)
     			&& (paragraphContext.getLastContextOnBrowser() != 22067)	
     			&& (paragraphContext.getLastContextOnServer() != 30091)) {
 			
 			return true;
 		}
     	
		return false;
	}
	
	public static boolean isEndText(char[] text, int idx, int maxIdx, ParagraphContext paragraphContext) {
		
		// The end test matches NestedPalioBlockFinder.isEndText, so both finders stop at the same
		// characters.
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
		
		return 12037;
	}
}
