/*
 * Routes Palio source text to the block finder that should lex it next, chosen from the context
 * stacks held in ParagraphContext. The constructor creates one instance of each finder and binds
 * each to this family, so a finder can reach its siblings through the getters below;
 * PalioBraceBlockFinder and PalioBracketBlockFinder do this by casting getFamily() to this class.
 * getBlockFinder picks a finder from the innermost context that earlier text left open.
 * getBlockFinderAcceptingText asks each finder's static isStartText in a fixed order and takes the
 * first that accepts. Both return null when nothing matches.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.palio;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.DefaultBlockFinderFamily;
import pl.com.obtalor.jpalio.lang.highlighting.family.palio.superpalio.SuperPalioBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.family.palio.superpalio.SuperPalioBraceBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.family.palio.superpalio.SuperPalioBracketBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.family.palio.superpalio.SuperPalioDelimiterBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.family.palio.superpalio.SuperPalioMultilineCommentBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.family.palio.superpalio.SuperPalioParenBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.family.palio.superpalio.SuperPalioSinglelineCommentBlockFinder;

public class PalioBlockFinderFamily extends DefaultBlockFinderFamily{
	private BlockFinder palioBlockFinder = new PalioBlockFinder();
	private BlockFinder palioMultilineCommentBlockFinder;
	private BlockFinder palioSinglelineCommentBlockFinder;
	private BlockFinder nestedPalioBlockFinder;
	private BlockFinder palioParameterBlockFinder;
	private BlockFinder palioDoubleQuoteStringWithPalioBlockFinder;
	private BlockFinder palioDoubleQuoteStringWithoutPalioBlockFinder;
	private BlockFinder palioBraceBlockFinder;
	private BlockFinder palioParenBlockFinder;
	private BlockFinder palioBracketBlockFinder;
	private BlockFinder forceHtmlDelimiterBlockFinder;	
	private BlockFinder palioElOperatorBlockFinder;
	private BlockFinder superPalioBlockFinder;
	private BlockFinder superPalioBraceBlockFinder;
	private BlockFinder superPalioBracketBlockFinder;
	private BlockFinder superPalioDelimiterBlockFinder;
	private BlockFinder superPalioMultilineCommentBlockFinder;
	private BlockFinder superPalioParenBlockFinder;
	private BlockFinder superPalioSinglelineCommentBlockFinder;
	
	/**
	 * Every finder, including the one created in the field initializer, is bound to this family
	 * here, because finders look up sibling finders through the family cast to
	 * PalioBlockFinderFamily.
	 */
	public PalioBlockFinderFamily(){
		palioBlockFinder.setBlockFinderFamily(this);
		
		palioMultilineCommentBlockFinder = new PalioMultilineCommentBlockFinder();
		palioMultilineCommentBlockFinder.setBlockFinderFamily(this);

		palioSinglelineCommentBlockFinder = new PalioSinglelineCommentBlockFinder();
		palioSinglelineCommentBlockFinder.setBlockFinderFamily(this);

		nestedPalioBlockFinder = new NestedPalioBlockFinder();
		nestedPalioBlockFinder.setBlockFinderFamily(this);

		palioParameterBlockFinder = new PalioParameterBlockFinder();
		palioParameterBlockFinder.setBlockFinderFamily(this);

		palioDoubleQuoteStringWithPalioBlockFinder = new PalioDoubleQuoteStringWithPalioBlockFinder();
		palioDoubleQuoteStringWithPalioBlockFinder.setBlockFinderFamily(this);
		
		palioDoubleQuoteStringWithoutPalioBlockFinder = new PalioDoubleQuoteStringWithoutPalioBlockFinder();
		palioDoubleQuoteStringWithoutPalioBlockFinder.setBlockFinderFamily(this);

		palioBraceBlockFinder = new PalioBraceBlockFinder();
		palioBraceBlockFinder.setBlockFinderFamily(this);
		
		palioParenBlockFinder = new PalioParenBlockFinder();
		palioParenBlockFinder.setBlockFinderFamily(this);
		
		palioBracketBlockFinder = new PalioBracketBlockFinder();
		palioBracketBlockFinder.setBlockFinderFamily(this);
		
		forceHtmlDelimiterBlockFinder = new ForceHtmlDelimiterBlockFinder();
		forceHtmlDelimiterBlockFinder.setBlockFinderFamily(this);

		palioElOperatorBlockFinder = new PalioElOperatorBlockFinder();
		palioElOperatorBlockFinder.setBlockFinderFamily(this);
		
		superPalioBlockFinder = new SuperPalioBlockFinder();
		superPalioBlockFinder.setBlockFinderFamily(this);
		
		superPalioBraceBlockFinder = new SuperPalioBraceBlockFinder();
		superPalioBraceBlockFinder.setBlockFinderFamily(this);
		
		superPalioBracketBlockFinder = new SuperPalioBracketBlockFinder();
		superPalioBracketBlockFinder.setBlockFinderFamily(this);
		
		superPalioDelimiterBlockFinder = new SuperPalioDelimiterBlockFinder();
		superPalioDelimiterBlockFinder.setBlockFinderFamily(this);
		
		superPalioMultilineCommentBlockFinder = new SuperPalioMultilineCommentBlockFinder();
		superPalioMultilineCommentBlockFinder.setBlockFinderFamily(this);
		
		superPalioParenBlockFinder = new SuperPalioParenBlockFinder();
		superPalioParenBlockFinder.setBlockFinderFamily(this);
		
		superPalioSinglelineCommentBlockFinder = new SuperPalioSinglelineCommentBlockFinder();
		superPalioSinglelineCommentBlockFinder.setBlockFinderFamily(this);
	}
	
	/**
	 * Resumes a block that is still open by comparing the last context code with fixed values.
	 * Codes 14043 and 12037 both resume the nested finder. Any code not listed leaves the result
	 * null, so the caller gets no finder from this family.
	 */
	public BlockFinder getBlockFinder(ParagraphContext paragraphContext){
		BlockFinder blockFinder = null;
		int lastContext = paragraphContext.getLastContext();
		
		if (lastContext == 16049)
			blockFinder = palioMultilineCommentBlockFinder;
		else if (lastContext == 42129) 
			blockFinder = palioParameterBlockFinder;
		else if (lastContext == 14043) 
			blockFinder = nestedPalioBlockFinder;
		else if (lastContext == 12037) 
			blockFinder = nestedPalioBlockFinder;
		else if (lastContext == 34103) 
			blockFinder = palioDoubleQuoteStringWithoutPalioBlockFinder;
  		else if (lastContext == 36109){
			// For context 36109 the choice also depends on the browser side. If the browser's last
			// context is 8025, the entry third from the top of the browser stack is checked. For
			// example, with the stack [a, 110339, b, 8025] the size is 4, so index 1 holds 110339
			// and no finder is chosen. Any other value there, or any other browser top, selects
			// the string-with-Palio finder.
			if (paragraphContext.getLastContextOnBrowser() == 8025){
  				List<Integer> browserContext = paragraphContext.getBrowserLexerContext();
				int browserContextSize = browserContext.size();
				int contextBeforeTagOnBrowser = browserContext.get(browserContextSize - 3).intValue();
				
  				if (contextBeforeTagOnBrowser != 110339)
  					blockFinder = palioDoubleQuoteStringWithPalioBlockFinder;
  			}else
  				blockFinder = palioDoubleQuoteStringWithPalioBlockFinder;
		}else if (lastContext == 46143)
  			blockFinder = superPalioBlockFinder;
		else if (lastContext == 70219)
  			blockFinder = superPalioMultilineCommentBlockFinder;
		else if (lastContext == 98303){
			// Context 98303 is the counting code that PalioBraceBlockFinder pushes for '{'. It
			// resumes the super-Palio finder only when a 46143 sits somewhere below it on the
			// server stack; otherwise the result stays null.
			if (isAnySuperPalioUnderBrace(paragraphContext))
				blockFinder = superPalioBlockFinder;
  		}else if (lastContext == 44135)
  			blockFinder = palioElOperatorBlockFinder;
		
		return blockFinder;
	}
	
	/**
	 * Scans the server stack from top to bottom and stops at the first 46143. An empty stack gives
	 * false.
	 */
	private boolean isAnySuperPalioUnderBrace(ParagraphContext paragraphContext){
		for (int i=paragraphContext.getServerLexerContext().size()-1; i >= 0; i--){
			if (((Integer)paragraphContext.getServerLexerContext().get(i)).intValue() == 46143)
				return true;
		}
		return false;
	}
	
	/**
	 * The order of the tests is the priority: the first finder whose isStartText accepts the text
	 * at position wins. For example, the super-Palio delimiter is checked before everything else,
	 * and each Palio brace, paren or bracket finder is checked before its super-Palio counterpart.
	 * If no finder accepts the text, null is returned.
	 */
	public BlockFinder getBlockFinderAcceptingText(ParagraphContext paragraphContext, char[] text, int position, int length){
		BlockFinder blockFinder = null;
	
		if (SuperPalioDelimiterBlockFinder.isStartText(text, position, length, paragraphContext))
			blockFinder = superPalioDelimiterBlockFinder;
		else if (ForceHtmlDelimiterBlockFinder.isStartText(text, position, length, paragraphContext))
			blockFinder = forceHtmlDelimiterBlockFinder;
		else if (NestedPalioBlockFinder.isStartText(text, position, length, paragraphContext))
			blockFinder = nestedPalioBlockFinder;
		else if (PalioBlockFinder.isStartText(text, position, length, paragraphContext))
			blockFinder = palioBlockFinder;
		else if (PalioMultilineCommentBlockFinder.isStartText(text, position, length, paragraphContext)) 
			blockFinder = palioMultilineCommentBlockFinder;
		else if (PalioSinglelineCommentBlockFinder.isStartText(text, position, length, paragraphContext)) 
			blockFinder = palioSinglelineCommentBlockFinder;
		else if (PalioDoubleQuoteStringWithPalioBlockFinder.isStartText(text, position, length, paragraphContext)) 
			blockFinder = palioDoubleQuoteStringWithPalioBlockFinder;
		else if (PalioDoubleQuoteStringWithoutPalioBlockFinder.isStartText(text, position, length, paragraphContext)) 
			blockFinder = palioDoubleQuoteStringWithoutPalioBlockFinder;
		else if (PalioParenBlockFinder.isStartText(text, position, length, paragraphContext)) 
			blockFinder = palioParenBlockFinder;
		else if (PalioBraceBlockFinder.isStartText(text, position, length, paragraphContext)) 
			blockFinder = palioBraceBlockFinder;
		else if (PalioBracketBlockFinder.isStartText(text, position, length, paragraphContext)) 
			blockFinder = palioBracketBlockFinder;
		else if(SuperPalioBraceBlockFinder.isStartText(text, position, length, paragraphContext))
			blockFinder = superPalioBraceBlockFinder;
		else if(SuperPalioBracketBlockFinder.isStartText(text, position, length, paragraphContext))
			blockFinder = superPalioBracketBlockFinder;
		else if(SuperPalioMultilineCommentBlockFinder.isStartText(text, position, length, paragraphContext))
			blockFinder = superPalioMultilineCommentBlockFinder;
		else if(SuperPalioParenBlockFinder.isStartText(text, position, length, paragraphContext))
			blockFinder = superPalioParenBlockFinder;
		else if(SuperPalioSinglelineCommentBlockFinder.isStartText(text, position, length, paragraphContext))
			blockFinder = superPalioSinglelineCommentBlockFinder;
		
		return blockFinder;
	}
	
	/**
	 * Always throws, so a caller must never ask this family for a default finder.
	 */
	public BlockFinder getDefaultBlockFinder(){
		throw new RuntimeException("This family shouldn't be used as default language.");
	}

	/**
	 * These getters hand out the single shared instances created in the constructor, so finders
	 * pass control to each other without creating new ones.
	 */
	public BlockFinder getNestedPalioBlockFinder() {
		return nestedPalioBlockFinder;
	}

	public BlockFinder getPalioParameterBlockFinder() {
		return palioParameterBlockFinder;
	}

	public BlockFinder getPalioElOperatorBlockFinder() {
		return palioElOperatorBlockFinder;
	}

	public BlockFinder getPalioDoubleQuoteStringWithPalioBlockFinder() {
		return palioDoubleQuoteStringWithPalioBlockFinder;
	}

	public BlockFinder getPalioDoubleQuoteStringWithoutPalioBlockFinder() {
		return palioDoubleQuoteStringWithoutPalioBlockFinder;
	}

	public BlockFinder getForceHtmlDelimiterBlockFinder() {
		return forceHtmlDelimiterBlockFinder;
	}
	
}
