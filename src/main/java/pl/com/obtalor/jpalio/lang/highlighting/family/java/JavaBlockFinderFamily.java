/*
 * Groups the Java finders: the constructor builds one of each and links it back to this family,
 * and two lookups choose among them. getBlockFinder resumes a paragraph by mapping the last server
 * context to the finder that owns it. getBlockFinderAcceptingText picks the first finder whose
 * static start test matches at a position. In both lookups an upper family, when set, is asked
 * first and wins whenever it returns a finder, and getDefaultBlockFinder falls back to the
 * plain-code finder.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.java;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.DefaultBlockFinderFamily;

public class JavaBlockFinderFamily extends DefaultBlockFinderFamily {

	/**
	 * Built at field initialization, before the constructor runs; the constructor creates the
	 * other finders.
	 */
	private BlockFinder javaBlockFinder = new JavaBlockFinder();
	private BlockFinder javaDelimiterBlockFinder;
	private BlockFinder javaMultilineCommentBlockFinder;
	private BlockFinder javaSinglelineCommentBlockFinder;
	private BlockFinder javaDoubleQuoteStringBlockFinder;
	private BlockFinder javaSingleQuoteStringBlockFinder;
	private BlockFinder javaParenBlockFinder;
	private BlockFinder javaBracketBlockFinder;
	private BlockFinder javaBraceBlockFinder;

	public JavaBlockFinderFamily() {

		// Each finder needs this back link because JavaBlockFinder calls its family's
		// getBlockFinderAcceptingText during the scan, and an unlinked finder would have no family
		// to ask.
		javaBlockFinder.setBlockFinderFamily(this);

		javaDelimiterBlockFinder = new JavaDelimiterBlockFinder();
		javaDelimiterBlockFinder.setBlockFinderFamily(this);

		javaMultilineCommentBlockFinder = new JavaMultilineCommentBlockFinder();
		javaMultilineCommentBlockFinder.setBlockFinderFamily(this);

		javaSinglelineCommentBlockFinder = new JavaSinglelineCommentBlockFinder();
		javaSinglelineCommentBlockFinder.setBlockFinderFamily(this);

		// The string slots hold the WithoutPalio variants, the same classes whose isStartText is
		// tested in getBlockFinderAcceptingText.
		javaDoubleQuoteStringBlockFinder = new JavaDoubleQuoteStringWithoutPalioBlockFinder();
		javaDoubleQuoteStringBlockFinder.setBlockFinderFamily(this);

		javaSingleQuoteStringBlockFinder = new JavaSingleQuoteStringWithoutPalioBlockFinder();
		javaSingleQuoteStringBlockFinder.setBlockFinderFamily(this);

		javaParenBlockFinder = new JavaParenBlockFinder();
		javaParenBlockFinder.setBlockFinderFamily(this);

		javaBracketBlockFinder = new JavaBracketBlockFinder();
		javaBracketBlockFinder.setBlockFinderFamily(this);

		javaBraceBlockFinder = new JavaBraceBlockFinder();
		javaBraceBlockFinder.setBlockFinderFamily(this);
	}

	@Override
	public BlockFinder getBlockFinder(ParagraphContext paragraphContext) {

		BlockFinder nextBlockFinder = null;

		// A non-null answer from the upper family takes precedence; the Java mapping runs only
		// when it returns null or is absent.
		if(upperFamily != null)
			nextBlockFinder = upperFamily.getBlockFinder(paragraphContext);

		if(nextBlockFinder == null) {

			// Contexts 42127, 130399, 128393 and 126387 have no branch, so a paragraph whose last
			// server context is one of them gets null here.
			int lastContext = paragraphContext.getLastContextOnServer();

			if(lastContext == 54171)
				nextBlockFinder = javaMultilineCommentBlockFinder;
			else if(lastContext == 56177)
				nextBlockFinder = javaSinglelineCommentBlockFinder;
			else if(lastContext == 30091)
				nextBlockFinder = javaDoubleQuoteStringBlockFinder;
			else if(lastContext == 32097)
				nextBlockFinder = javaSingleQuoteStringBlockFinder;
			else if(lastContext == 40121)
				nextBlockFinder = javaBlockFinder;
		}
		
		return nextBlockFinder;
	}

	@Override
	public BlockFinder getBlockFinderAcceptingText(ParagraphContext paragraphContext, char[] text, int offset, int length) {

		if(upperFamily != null) {

			BlockFinder blockFinderAccepted = upperFamily.getBlockFinderAcceptingText(paragraphContext, text, offset, length);
			
			if(blockFinderAccepted != null)
				return blockFinderAccepted;
		}
			
		// Order decides ties: for ']' the delimiter test runs before the bracket test, so a ']'
		// closing a '$[' block goes to JavaDelimiterBlockFinder even though JavaBracketBlockFinder
		// would also accept it on a 40121 top. A position matching none returns null, which
		// JavaBlockFinder counts as more plain text.
		if(JavaMultilineCommentBlockFinder.isStartText(text, offset, length, paragraphContext))
			return javaMultilineCommentBlockFinder;
		else if(JavaSinglelineCommentBlockFinder.isStartText(text, offset, length, paragraphContext))
			return javaSinglelineCommentBlockFinder;
		else if(JavaDoubleQuoteStringWithoutPalioBlockFinder.isStartText(text, offset, length, paragraphContext))
			return javaDoubleQuoteStringBlockFinder;
		else if(JavaSingleQuoteStringWithoutPalioBlockFinder.isStartText(text, offset, length, paragraphContext))
			return javaSingleQuoteStringBlockFinder;
		else if(JavaDelimiterBlockFinder.isStartText(text, offset, length, paragraphContext))
			return javaDelimiterBlockFinder;
		else if(JavaParenBlockFinder.isStartText(text, offset, length, paragraphContext))
			return javaParenBlockFinder;
		else if(JavaBracketBlockFinder.isStartText(text, offset, length, paragraphContext))
			return javaBracketBlockFinder;
		else if(JavaBraceBlockFinder.isStartText(text, offset, length, paragraphContext))
			return javaBraceBlockFinder;
		else
			return null;
	}

	@Override
	public BlockFinder getDefaultBlockFinder() {
		return javaBlockFinder;
	}
}
