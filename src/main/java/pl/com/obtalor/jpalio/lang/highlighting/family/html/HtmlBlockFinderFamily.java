/*
 * Picks which HTML-highlighting block finder scans next, from either the context stack or the text
 * at a position. The constructor builds one instance of each HTML finder and links each back to
 * this family, so finders can ask the family what starts inside their own block. Both lookups ask
 * the upper, Java, JavaScript and CSS families first, in that order, and the first non-null answer
 * wins. Only when all of them return null does the family choose one of its own HTML finders.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.html;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderFamily;
import pl.com.obtalor.jpalio.lang.highlighting.block.DefaultBlockFinderFamily;

public class HtmlBlockFinderFamily extends DefaultBlockFinderFamily {

	/**
	 * Each finder is created once per family and reused by every lookup, so its behaviour depends
	 * only on the ParagraphContext it is given.
	 */
	private BlockFinder countingHtmlBlockFinder;

	private BlockFinder countingHtmlBraceBlockFinder;

	private BlockFinder countingHtmlBracketBlockFinder;

	private BlockFinder countingHtmlParenBlockFinder;

	private BlockFinder countingHtmlTagBlockFinder;

	private BlockFinder htmlBlockFinder;

	private BlockFinder htmlDoubleQuoteStringBlockFinder;

	private BlockFinder htmlMultilineCommentBlockFinder;

	private BlockFinder htmlTagBlockFinder;

	/**
	 * These stay null until their setters are called, and a null family is simply skipped by both
	 * lookups.
	 */
	private BlockFinderFamily javaScriptFamily = null;

	private BlockFinderFamily javaFamily = null;

	private BlockFinderFamily cssFamily = null;

	public HtmlBlockFinderFamily() {
		countingHtmlBlockFinder = new CountingHtmlBlockFinder();
		// The back-link is what lets a finder call getBlockFinderAcceptingText during its scan, as
		// the tag and string finders do.
		countingHtmlBlockFinder.setBlockFinderFamily(this);

		countingHtmlBraceBlockFinder = new CountingHtmlBraceBlockFinder();
		countingHtmlBraceBlockFinder.setBlockFinderFamily(this);

		countingHtmlBracketBlockFinder = new CountingHtmlBracketBlockFinder();
		countingHtmlBracketBlockFinder.setBlockFinderFamily(this);

		countingHtmlParenBlockFinder = new CountingHtmlParenBlockFinder();
		countingHtmlParenBlockFinder.setBlockFinderFamily(this);

		countingHtmlTagBlockFinder = new CountingHtmlTagBlockFinder();
		countingHtmlTagBlockFinder.setBlockFinderFamily(this);

		htmlBlockFinder = new HtmlBlockFinder();
		htmlBlockFinder.setBlockFinderFamily(this);
		
		htmlDoubleQuoteStringBlockFinder = new HtmlDoubleQuoteStringBlockFinder();
		htmlDoubleQuoteStringBlockFinder.setBlockFinderFamily(this);

		htmlMultilineCommentBlockFinder = new HtmlMultilineCommentBlockFinder();
		htmlMultilineCommentBlockFinder.setBlockFinderFamily(this);

		htmlTagBlockFinder = new HtmlTagBlockFinder();
		htmlTagBlockFinder.setBlockFinderFamily(this);
	}

	/**
	 * Chooses a finder from the innermost contexts recorded in ParagraphContext, not from the
	 * text; it can return null when no branch matches.
	 */
	public BlockFinder getBlockFinder(ParagraphContext paragraphContext) {
		BlockFinder blockFinder = null;
		if (upperFamily != null) {
			blockFinder = upperFamily.getBlockFinder(paragraphContext);
		}
		if (blockFinder == null && javaFamily != null) {
			blockFinder = javaFamily.getBlockFinder(paragraphContext);
		}
		if (blockFinder == null && javaScriptFamily != null) {
			blockFinder = javaScriptFamily.getBlockFinder(paragraphContext);
		}
		if (blockFinder == null && cssFamily != null) {
			blockFinder = cssFamily.getBlockFinder(paragraphContext);
		}
		if (blockFinder == null) {
			// Five browser contexts map straight to a finder; the server context is tested only
			// when none of them match.
			int lastContext = paragraphContext.getLastContextOnBrowser();
			if (lastContext == 4013) {
				blockFinder = countingHtmlBlockFinder;
			} else if (lastContext == 8025) {
				// In browser context 8025 with server context 36109, blockFinder stays null and
				// the method returns null.
				if (paragraphContext.getLastContextOnServer() != 36109) {
					blockFinder = countingHtmlTagBlockFinder;
				}
			} else if (lastContext == 10031) { 
				blockFinder = htmlMultilineCommentBlockFinder;
			} else if (lastContext == 6019) { 
				blockFinder = htmlTagBlockFinder;
			} else if (lastContext == 20061) { 
				blockFinder = htmlDoubleQuoteStringBlockFinder;
			} else if (paragraphContext.getLastContextOnServer() == 96297) {
				// For example, browser context 2007 with server context 96297 gives the counting
				// finder when an upper family exists and the plain HTML finder when it does not.
				if (lastContext == 2007 && upperFamily != null) {
					blockFinder = countingHtmlBlockFinder;
				} else {
					blockFinder = htmlBlockFinder;
				}
			} else if (lastContext == 2007) { 
				blockFinder = htmlBlockFinder;
			} else if (isCountingHtmlBlockFinderExpectedAfterPalioBraceOpen(paragraphContext)) {
				blockFinder = countingHtmlBlockFinder;
			} else if (isCountingHtmlBlockFinderExpectedAfterCountingHtml(paragraphContext)) {
				blockFinder = countingHtmlBlockFinder;
			}
		}
		return blockFinder;
	}

	private boolean isCountingHtmlBlockFinderExpectedAfterPalioBraceOpen(ParagraphContext paragraphContext) {
		return paragraphContext.getLastContextOnServer() == 96297;
	}

	/**
	 * Walks the browser context stack from the innermost entry outward and returns true only if
	 * the first entry not in the skip list is 4013. For example, [4013, 108333, 110339] skips the
	 * last two and returns true, while [4013, 2007] stops at 2007 and returns false. An empty
	 * stack returns false.
	 */
	private boolean isCountingHtmlBlockFinderExpectedAfterCountingHtml(ParagraphContext paragraphContext) {
		final int browserContextNumber = paragraphContext.getBrowserLexerContext().size();
		for (int i = browserContextNumber - 1; i >= 0; i--) {
			int lastContext = paragraphContext.getBrowserLexerContext().get(i);
			// these contexts are skipped while looking for an enclosing counted HTML context
			if (lastContext == 108333
					|| lastContext == 110339
					|| lastContext == 112345) {
				continue;
			}
			if (lastContext == 4013) {
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Returns the finder whose start text begins at text[offset], or null. After the embedded
	 * families, the HTML checks run in a fixed order, so brace, bracket, paren and counting-tag
	 * starts take precedence over comment, tag and string starts when several match.
	 */
	public BlockFinder getBlockFinderAcceptingText(ParagraphContext paragraphContext, char[] text, int offset, int length) {
		if (upperFamily != null) {
			BlockFinder blockFinder = upperFamily.getBlockFinderAcceptingText(paragraphContext, text, offset, length);
			if (blockFinder != null) {
				return blockFinder;
			}
		}
		if (javaFamily != null) {
			BlockFinder blockFinder = javaFamily.getBlockFinderAcceptingText(paragraphContext, text, offset, length);
			if (blockFinder != null) {
				return blockFinder;
			}
		}
		if (javaScriptFamily != null) {
			BlockFinder blockFinder = javaScriptFamily.getBlockFinderAcceptingText(paragraphContext, text, offset, length);
			if (blockFinder != null) {
				return blockFinder;
			}
		}
		if (cssFamily != null) {
			BlockFinder blockFinder = cssFamily.getBlockFinderAcceptingText(paragraphContext, text, offset, length);
			if (blockFinder != null) {
				return blockFinder;
			}
		}
		if (CountingHtmlBraceBlockFinder.isStartText(text, offset, length, paragraphContext)) {
			return countingHtmlBraceBlockFinder;
		}
		if (CountingHtmlBracketBlockFinder.isStartText(text, offset, length, paragraphContext)) {
			return countingHtmlBracketBlockFinder;
		}
		if (CountingHtmlParenBlockFinder.isStartText(text, offset, length, paragraphContext)) {
			return countingHtmlParenBlockFinder;
		}
		if (CountingHtmlTagBlockFinder.isStartText(text, offset, length, paragraphContext)) {
			return countingHtmlTagBlockFinder;
		}
		if (HtmlMultilineCommentBlockFinder.isStartText(text, offset, length, paragraphContext)) {
			return htmlMultilineCommentBlockFinder;
		}
		if (HtmlTagBlockFinder.isStartText(text, offset, length, paragraphContext)) {
			return htmlTagBlockFinder;
		}
		if (HtmlDoubleQuoteStringBlockFinder.isStartText(text, offset, length, paragraphContext)) {
			return htmlDoubleQuoteStringBlockFinder;
		}
		// Null tells the calling finder that no block starts here, so it keeps scanning on its
		// own.
		return null;
	}

	public BlockFinder getDefaultBlockFinder() {
		return htmlBlockFinder;
	}

	public void setJavaScriptFamily(BlockFinderFamily javaScriptFamily) {
		this.javaScriptFamily = javaScriptFamily;
	}

	public void setJavaFamily(BlockFinderFamily javaFamily) {
		this.javaFamily = javaFamily;
	}

	public void setCssFamily(BlockFinderFamily cssFamily) {
		this.cssFamily = cssFamily;
	}

	public BlockFinder getCountingHtmlBraceBlockFinder() {
		return countingHtmlBraceBlockFinder;
	}

}
