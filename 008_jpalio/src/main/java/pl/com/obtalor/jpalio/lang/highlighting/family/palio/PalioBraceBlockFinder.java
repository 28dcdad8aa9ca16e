/*
 * Handles '{' and '}' inside Palio code and keeps the server context stack balanced. The static
 * isStartText decides, mostly from the top server context, whether a brace belongs to this finder.
 * findBlocks then pushes the counting code 98303 for '{', or pops the contexts that a '}' closes.
 * After a '{' it may pass control to the EL operator finder, which it obtains from the family, so
 * getFamily must return a PalioBlockFinderFamily.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.palio;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class PalioBraceBlockFinder extends BlockFinder{
	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text, int position, int length, SyntaxDocument document) {
		boolean addBlock = false;
		BlockFinder blockFinder = null;
		paragraphContext.setLastContextType(addBlock);
		
		if (text[position] == '{'){
			// The top server context is read before 98303 is pushed. After the push the top would
			// always be 98303, and the 44135 test in suggestPalioElExpressionIfOperatorOpened
			// could never match.
			int lastLanguageContextOnServer = paragraphContext.getLastContextOnServer();
			paragraphContext.addServerCountingContext(98303);
			blockFinder = suggestPalioElExpressionIfOperatorOpened(text, position, lastLanguageContextOnServer);
			return new BlockFinderResult(position + 1, blockFinder);
		}else if(text[position] == '}'){
			removeEndedContexts(paragraphContext);
			return new BlockFinderResult(position + 1, null);
		}
		
		// Any other character consumes nothing: the position stays unchanged and no finder is
		// returned.
		return new BlockFinderResult(position, null);
	}

	private BlockFinder suggestPalioElExpressionIfOperatorOpened(char[] text, int position, int lastLanguageContextOnServer) {
		BlockFinder blockFinder = null;
		// Because && binds tighter than ||, the EL finder is chosen in two cases. The first is
		// when the brace is preceded by "$#"; for example, in "$#{" with position 2, indices 0 and
		// 1 hold '$' and '#'. The second is when the context before the push was 44135, whatever
		// the characters are. The position-2 >= 0 test keeps the look-back inside the array.
		if (position-2 >= 0 && text[position-2] == '$' && text[position-1] == '#' && text[position] == '{' || lastLanguageContextOnServer == 44135)
			blockFinder = ((PalioBlockFinderFamily)getFamily()).getPalioElOperatorBlockFinder();
		return blockFinder;
	}
	
	/**
	 * A '{' is accepted under 42129 or 44135, or as part of "$#{" under 12037 or 14043. A '}' is
	 * accepted under 12037, 14043 or 44135. Under 98303 a '}' is accepted only when the browser
	 * and flat-context checks below all allow it. Every other case returns false.
	 */
	public static boolean isStartText(char[] text, int position, int length, ParagraphContext paragraphContext) {
		if (text[position] == '{' && paragraphContext.getLastContextOnServer() == 42129)
			return true;
		
		if (text[position] == '{' && paragraphContext.getLastContextOnServer() == 44135)
			return true;
		
		if (position-2 >= 0 && text[position-2] == '$' && text[position-1] == '#' && text[position] == '{' && 
			(paragraphContext.getLastContextOnServer() == 12037 || paragraphContext.getLastContextOnServer() == 14043))
			return true;
		
		if (text[position] == '}' && paragraphContext.getLastContextOnServer() == 12037)
			return true;
		
		if (text[position] == '}' && paragraphContext.getLastContextOnServer() == 14043)
			return true;
		
		if (text[position] == '}' && paragraphContext.getLastContextOnServer() == 44135)
			return true;
		
		// A '}' under 98303 is refused when an HTML or CSS counting brace is open on the browser
		// stack, or when the flat context ends in 20061 directly above 6019 or 8025.
		if (text[position] == '}' && paragraphContext.getLastContextOnServer() == 98303 && noCountingHtmlBraceOpened(paragraphContext) && noCssBraceOpened(paragraphContext) && !htmlTagUnderDoubleQuoteOnFlatContext(paragraphContext.getFlatContext()))
			return true;
		
		return false;
	}
	
	/**
	 * Only the last two flat-context entries are looked at. For example, [..., 8025, 20061] gives
	 * true, and a list with fewer than two entries gives false.
	 */
	private static boolean htmlTagUnderDoubleQuoteOnFlatContext(List<Integer> flatContext){
		int lastContextType;
		int contextSize = flatContext.size();
		if (contextSize >= 2){
			lastContextType = flatContext.get(contextSize - 1).intValue();
		
			if (lastContextType == 20061){
				int beforeLastContextType = flatContext.get(contextSize - 2).intValue();
				if (beforeLastContextType == 6019 || beforeLastContextType == 8025)
					return true;
			}
		}
		return false;
	}
	
	// false when an HTML counting brace is open on the browser context
	private static boolean noCountingHtmlBraceOpened(ParagraphContext paragraphContext){
		// Because 110339 is not among the codes that are passed over, any 110339 anywhere on the
		// browser stack gives false. An empty stack gives true.
		int contextType;
		for (int i=paragraphContext.getBrowserLexerContext().size()-1; i >= 0; i--){
			contextType = paragraphContext.getBrowserLexerContext().get(i).intValue();
			if (contextType != 20061 &&
				contextType != 8025 &&
				contextType != 4013 &&
				contextType != 114351 &&
				contextType != 112345){
				if (contextType == 110339)
					return false;
			}
		}
		return true;
	}
	
	// false when a CSS counting brace is open on the browser context
	private static boolean noCssBraceOpened(ParagraphContext paragraphContext){
		// Returns false when 140429 appears anywhere on the browser stack, and true when the stack
		// is empty.
		int contextType;
		for (int i=paragraphContext.getBrowserLexerContext().size()-1; i >= 0; i--){
			contextType = paragraphContext.getBrowserLexerContext().get(i).intValue();
			if (contextType != 84261 &&
				contextType != 86267 &&
				contextType != 78243 &&
				contextType != 80249 &&
				contextType != 144441 &&
				contextType != 142435 ){
				if (contextType == 140429)
					return false;
			}
		}
		return true;
	}
	
	public static boolean isEndText(char[] text, int position, int length, ParagraphContext paragraphContext) {
		return true;
	}
	
	/**
	 * Returns the same 98303 that findBlocks pushes for '{' and that
	 * PalioBlockFinderFamily.getBlockFinder uses to resume the super-Palio finder.
	 */
	public int getLanguageType() {
		return 98303;
	}
	
	@SuppressWarnings("unused")
	private BlockFinder getSuggestedBlockFinderAfterLeftBrace(ParagraphContext paragraphContext, int position, int length, int lastLanguageContextOnBrowser, int lastLanguageContextOnServer, SyntaxDocument document){
		BlockFinder blockFinder = null;
		if (lastLanguageContextOnServer == 36109){
			paragraphContext.addServerContext(36109);
			blockFinder = ((PalioBlockFinderFamily)blockFinderFamily).getPalioDoubleQuoteStringWithPalioBlockFinder();
		}else if(isLeftBraceReopeningPalioDoubleQuoteStringWithPalio(paragraphContext)){
			paragraphContext.addServerContext(36109);
			blockFinder = ((PalioBlockFinderFamily)blockFinderFamily).getPalioDoubleQuoteStringWithPalioBlockFinder();
		}else{
			paragraphContext.setLastContextType(true);
		}
		return blockFinder;
	}

	private boolean isLeftBraceReopeningPalioDoubleQuoteStringWithPalio(ParagraphContext paragraphContext){
		List<Integer> serverContext = paragraphContext.getServerLexerContext();
		
		if (!serverContext.isEmpty() && serverContext.size() >= 5 && 
				serverContext.get(serverContext.size()-1).intValue() == 98303 &&
				serverContext.get(serverContext.size()-2).intValue() == 42129 &&
				serverContext.get(serverContext.size()-3).intValue() == 102315 &&
				serverContext.get(serverContext.size()-4).intValue() == 14043 &&
				serverContext.get(serverContext.size()-5).intValue() == 36109)
			return true;
		
		return false;
		
	}
	
	/**
	 * Pops according to the top server context. Under 12037 it pops once. Under 14043 it pops
	 * once, then also pops a 36109 found directly underneath. Under 44135 it pops twice, then a
	 * third time unless the new top is again 44135. For example, [36109, 14043] becomes empty
	 * after the '}'.
	 */
	private void removeEndedContexts(ParagraphContext paragraphContext) {
		if (paragraphContext.getLastContextOnServer() == 12037){
			paragraphContext.removeLastContextFromServer();
		}else if(paragraphContext.getLastContextOnServer() == 14043){
			paragraphContext.removeLastContextFromServer();
			if (paragraphContext.getLastContextOnServer() == 36109)
				paragraphContext.removeLastContextFromServer();
		}else if(paragraphContext.getLastContextOnServer() == 44135){
			paragraphContext.removeLastContextFromServer();
			paragraphContext.removeLastContextFromServer();
			if (paragraphContext.getLastContextOnServer() != 44135)
				paragraphContext.removeLastContextFromServer();
		}
		
		// A 98303 counting entry is removed only when it is both the last flat-context entry and
		// the top of the server stack; otherwise it stays in place.
		if (((Integer)paragraphContext.getFlatContext().get(paragraphContext.getFlatContext().size()-1)).intValue() == 98303 && paragraphContext.getLastContextOnServer() == 98303){
			paragraphContext.removeLastContextFromServer();
		}
	}
	
	@SuppressWarnings("unused")
	private BlockFinder getSuggestedBlockFinderAfterRightBrace(ParagraphContext paragraphContext) {
		BlockFinder blockFinder = null;
		int lastContextOnServer = paragraphContext.getLastContextOnServer();
		if (lastContextOnServer == 42129)
			blockFinder = ((PalioBlockFinderFamily)getFamily()).getPalioParameterBlockFinder();
		return blockFinder;
	}
}
