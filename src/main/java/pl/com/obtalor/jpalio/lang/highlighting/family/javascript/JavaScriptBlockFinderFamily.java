/*
 * Builds one instance of each JavaScript block finder, links each back to this family, and chooses
 * among them in two ways. getBlockFinder picks the finder that resumes a scan from the context on
 * top of the browser stack. getBlockFinderAcceptingText picks the finder whose start text matches
 * at a given offset. Both ask upperFamily first when it is set, so a finder from the enclosing
 * family wins over any JavaScript one.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.javascript;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.DefaultBlockFinderFamily;

public class JavaScriptBlockFinderFamily extends DefaultBlockFinderFamily {

	/**
	 * Each finder is created once and reused for every scan; the finder classes shown declare no
	 * fields of their own, so per-scan state lives in the ParagraphContext passed to them.
	 */
	private BlockFinder javaScriptBlockFinder;
	private BlockFinder javaScriptMultilineCommentBlockFinder;
	private BlockFinder javaScriptSinglelineCommentBlockFinder;
	private BlockFinder javaScriptDoubleQuoteStringBlockFinder;
	private BlockFinder javaScriptSingleQuoteStringBlockFinder;
	private BlockFinder javaScriptParenBlockFinder;
	private BlockFinder javaScriptBracketBlockFinder;
	private BlockFinder javaScriptBraceBlockFinder;
	private BlockFinder javaScriptRegexBlockFinder;
	
	public JavaScriptBlockFinderFamily() {
		javaScriptBlockFinder = new JavaScriptBlockFinder();
		// Each finder needs its family because it calls
		// blockFinderFamily.getBlockFinderAcceptingText while scanning; JavaScriptBlockFinder also
		// casts it to this class to reach the brace finder.
		javaScriptBlockFinder.setBlockFinderFamily(this);
		javaScriptMultilineCommentBlockFinder = new JavaScriptMultilineCommentBlockFinder();
		javaScriptMultilineCommentBlockFinder.setBlockFinderFamily(this);
		javaScriptSinglelineCommentBlockFinder = new JavaScriptSinglelineCommentBlockFinder();
		javaScriptSinglelineCommentBlockFinder.setBlockFinderFamily(this);
		javaScriptDoubleQuoteStringBlockFinder = new JavaScriptDoubleQuoteStringBlockFinder();
		javaScriptDoubleQuoteStringBlockFinder.setBlockFinderFamily(this);
		javaScriptSingleQuoteStringBlockFinder = new JavaScriptSingleQuoteStringBlockFinder();
		javaScriptSingleQuoteStringBlockFinder.setBlockFinderFamily(this);
		javaScriptParenBlockFinder = new JavaScriptParenBlockFinder();
		javaScriptParenBlockFinder.setBlockFinderFamily(this);
		javaScriptBracketBlockFinder = new JavaScriptBracketBlockFinder();
		javaScriptBracketBlockFinder.setBlockFinderFamily(this);
		javaScriptBraceBlockFinder = new JavaScriptBraceBlockFinder();
		javaScriptBraceBlockFinder.setBlockFinderFamily(this);
		javaScriptRegexBlockFinder = new JavaScriptRegexBlockFinder();
		javaScriptRegexBlockFinder.setBlockFinderFamily(this);
	}
	
	/**
	 * Maps only six context values to finders and returns null for any other top context. Paren,
	 * bracket and brace contexts are not mapped because their finders push a script context on top
	 * of them.
	 */
	public BlockFinder getBlockFinder(ParagraphContext paragraphContext) {
		BlockFinder blockFinder = null;
		if (upperFamily != null) {
			blockFinder = upperFamily.getBlockFinder(paragraphContext);
		}
		if (blockFinder == null) {
			// Only the innermost browser context decides; contexts lower on the stack are ignored
			// here.
			int lastContext = paragraphContext.getLastContextOnBrowser();
			if (lastContext == 58183) {
				blockFinder = javaScriptMultilineCommentBlockFinder;
			}
			else if (lastContext == 60189) {
				blockFinder = javaScriptSinglelineCommentBlockFinder;
			}
			else if (lastContext == 22067) {
				blockFinder = javaScriptDoubleQuoteStringBlockFinder;
			}
			else if (lastContext == 24073) {
				blockFinder = javaScriptSingleQuoteStringBlockFinder;
			}
			else if (lastContext == 48151) {
				blockFinder = javaScriptRegexBlockFinder;
			}
			else if (lastContext == 46145) {
				blockFinder = javaScriptBlockFinder;
			}
		}
		return blockFinder;
	}

	public BlockFinder getBlockFinderAcceptingText(ParagraphContext paragraphContext, char[] text, int offset, int length) {
		if (upperFamily != null) {
			BlockFinder blockFinder = upperFamily.getBlockFinderAcceptingText(paragraphContext, text, offset, length);
			if (blockFinder != null) {
				return blockFinder;
			}
		}

		if (JavaScriptMultilineCommentBlockFinder.isStartText(text, offset, length, paragraphContext)) {
			return javaScriptMultilineCommentBlockFinder;
		}
		if (JavaScriptSinglelineCommentBlockFinder.isStartText(text, offset, length, paragraphContext)) {
			return javaScriptSinglelineCommentBlockFinder;
		}
		if (JavaScriptDoubleQuoteStringBlockFinder.isStartText(text, offset, length, paragraphContext)) {
			return javaScriptDoubleQuoteStringBlockFinder;
		}
		if (JavaScriptSingleQuoteStringBlockFinder.isStartText(text, offset, length, paragraphContext)) {
			return javaScriptSingleQuoteStringBlockFinder;
		}
		if (JavaScriptParenBlockFinder.isStartText(text, offset, length, paragraphContext)) {
			return javaScriptParenBlockFinder;
		}
		if (JavaScriptBracketBlockFinder.isStartText(text, offset, length, paragraphContext)) {
			return javaScriptBracketBlockFinder;
		}
		if (JavaScriptBraceBlockFinder.isStartText(text, offset, length, paragraphContext)) {
			return javaScriptBraceBlockFinder;
		}
		if (JavaScriptRegexBlockFinder.isStartText(text, offset, length, paragraphContext)) {
			return javaScriptRegexBlockFinder;
		}
		// Checked last; "<script" is accepted only when the browser context on top is 2007, 4013
		// or 1.
		if (JavaScriptBlockFinder.isStartText(text, offset, length, paragraphContext)) {
			return javaScriptBlockFinder;
		}
		
		// A null result tells the calling scan loop that no block starts here, so
		// JavaScriptBlockFinder counts the character as plain script.
		return null;
	}

	public BlockFinder getDefaultBlockFinder() {
		return javaScriptBlockFinder;
	}

	/**
	 * JavaScriptBlockFinder hands control here when a '}' closes a brace context that lies below
	 * script, bracket or paren contexts.
	 */
	public BlockFinder getJavaScriptBraceBlockFinder() {
		return javaScriptBraceBlockFinder;
	}
	
}
