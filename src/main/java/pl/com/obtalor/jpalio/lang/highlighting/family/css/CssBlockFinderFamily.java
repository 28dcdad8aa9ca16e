/*
 * Builds one instance of each CSS finder, links each one back to this family, and answers two
 * questions: which finder continues the current context, and which finder starts at a given
 * offset. Both lookups ask the upper family first and fall back to the CSS finders only when it
 * returns null, so the upper family's finders take precedence. The string and plain-CSS finders
 * call getBlockFinderAcceptingText during their own scans, which makes this family the point where
 * control passes between finders.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.css;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.DefaultBlockFinderFamily;

public class CssBlockFinderFamily extends DefaultBlockFinderFamily
{
	private BlockFinder cssBlockFinder;
	private BlockFinder cssStyleBlockFinder;
	private BlockFinder cssMultilineCommentBlockFinder; // /*...*/
	private BlockFinder cssDoubleQuoteStringWithoutPalioBlockFinder;
	private BlockFinder cssSingleQuoteStringWithoutPalioBlockFinder;
	private BlockFinder cssParenBlockFinder; // (...)
	private BlockFinder cssBracketBlockFinder; // [...]
	private BlockFinder cssBraceBlockFinder; // {...}
	
	{
		cssBlockFinder = new CssBlockFinder();
		cssBlockFinder.setBlockFinderFamily(this);
		
		cssStyleBlockFinder = new CssStyleBlockFinder();
		cssStyleBlockFinder.setBlockFinderFamily(this);
		
		cssMultilineCommentBlockFinder = new CssMultilineCommentBlockFinder();
		cssMultilineCommentBlockFinder.setBlockFinderFamily(this);
		
		cssDoubleQuoteStringWithoutPalioBlockFinder = new CssDoubleQuoteStringBlockFinder();
		cssDoubleQuoteStringWithoutPalioBlockFinder.setBlockFinderFamily(this);
		
		cssSingleQuoteStringWithoutPalioBlockFinder = new CssSingleQuoteStringBlockFinder();
		cssSingleQuoteStringWithoutPalioBlockFinder.setBlockFinderFamily(this);
		
		cssParenBlockFinder = new CssParenBlockFinder();
		cssParenBlockFinder.setBlockFinderFamily(this);
		
		cssBracketBlockFinder = new CssBracketBlockFinder();
		cssBracketBlockFinder.setBlockFinderFamily(this);
		
		cssBraceBlockFinder = new CssBraceBlockFinder();
		cssBraceBlockFinder.setBlockFinderFamily(this);		
	}
		
	public BlockFinder getBlockFinder(ParagraphContext paragraphContext)
	{
		BlockFinder blockFinder = null;
		
		if (upperFamily != null)
		{
			blockFinder = upperFamily.getBlockFinder(paragraphContext);
		}

		// When there is no upper family, or it has no finder, the last browser context chooses the
		// finder. Any other value leaves the result null; e.g. 142435, the paren type, returns
		// null.
		if (blockFinder == null)
		{
			int lastContextOnBrowser = paragraphContext.getLastContextOnBrowser();
						
			// choose the finder matching the innermost context
		    if (lastContextOnBrowser == 80249) blockFinder = cssMultilineCommentBlockFinder;
			else if (lastContextOnBrowser == 82255) blockFinder = cssDoubleQuoteStringWithoutPalioBlockFinder;
			else if (lastContextOnBrowser == 84261) blockFinder = cssSingleQuoteStringWithoutPalioBlockFinder;
				else if (lastContextOnBrowser == 78243) blockFinder = cssStyleBlockFinder;
				else if (lastContextOnBrowser == 76237) blockFinder = cssBlockFinder;
		}
		
		return blockFinder;
	}
	
	public BlockFinder getBlockFinderAcceptingText(ParagraphContext paragraphContext, char[] text, int offset, int endOffset)
	{
		if (upperFamily != null)
		{
			BlockFinder blockFinder = upperFamily.getBlockFinderAcceptingText(paragraphContext, text, offset, endOffset);
			
			if (blockFinder != null)
			{
				return blockFinder;
			}
		}
		
		// The first test that matches wins. Each test also checks the last browser context, so one
		// character can start different finders or none; e.g. a double quote starts a string only
		// while that context is 76237, 78243 or 82255.
		if (CssMultilineCommentBlockFinder.isStartText(text, offset, endOffset, paragraphContext)) return cssMultilineCommentBlockFinder;
		else if (CssDoubleQuoteStringBlockFinder.isStartText(text, offset, endOffset, paragraphContext)) return cssDoubleQuoteStringWithoutPalioBlockFinder;
		else if (CssSingleQuoteStringBlockFinder.isStartText(text, offset, endOffset, paragraphContext)) return cssSingleQuoteStringWithoutPalioBlockFinder;
			else if (CssParenBlockFinder.isStartText(text, offset, endOffset, paragraphContext)) return cssParenBlockFinder;
			else if (CssBracketBlockFinder.isStartText(text, offset, endOffset, paragraphContext)) return cssBracketBlockFinder;
			else if (CssBraceBlockFinder.isStartText(text, offset, endOffset, paragraphContext)) return cssBraceBlockFinder;
				else if (CssBlockFinder.isStartText(text, offset, endOffset, paragraphContext)) return cssBlockFinder;
				else
					return null;
	}

	/**
	 * Returns the same finder that getBlockFinder picks for context 76237.
	 */
	public BlockFinder getDefaultBlockFinder()
	{
		return cssBlockFinder;
	}
}
