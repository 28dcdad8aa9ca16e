/*
 * Base type for finders that scan a character range of a paragraph and report where their block
 * stops. findBlocks returns a BlockFinderResult with the absolute offset reached and, when another
 * block starts there, the finder that takes over. Each finder reaches its sibling finders through
 * the BlockFinderFamily set on it. Callers use the static isStartText and isEndText tests through
 * each subclass's own name, because the base versions only throw.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;

import torn.editor.syntax.SyntaxDocument;

public abstract class BlockFinder
{
	public final static char DOLLAR = '$';
	public final static char COLON = ':';
	public final static char COMMA = ',';
	public final static char LEFT_PAREN = '(';
	public final static char RIGHT_PAREN = ')';
	public final static char DOUBLE_QUOTE = '\"';
	public final static char SINGLE_QUOTE = '\'';
	public final static char LEFT_BRACKET = '[';
	public final static char RIGHT_BRACKET = ']';
	public final static char LEFT_BRACE = '{';
	public final static char RIGHT_BRACE = '}';    
	public final static char LESS_THAN = '<';
	public final static char GREATER_THAN = '>';
	public final static char SLASH = '\\';
	public final static char CARET = '^';
	public final static char BACK_SLASH = '/';
	public final static char STAR = '*';
	
	/**
	 * The owning family sets this once; the CSS finders that scan character by character use it
	 * without a null check, so it must be set before findBlocks runs.
	 */
	protected BlockFinderFamily blockFinderFamily;

	/**
	 * Calling findBlocks on a class that does not override it throws.
	 */
	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text, int startOffset, int endOffset, SyntaxDocument document)
	{
		throw new RuntimeException("Method should be overridden.");		
	}
	
	public static boolean isStartText(char[] text, int offset, int endOffset, ParagraphContext paragraphContext)
	{
		throw new RuntimeException("Method should be overridden.");
	}

	public static boolean isEndText(char[] text, int offset, int endOffset, ParagraphContext paragraphContext)
	{
		throw new RuntimeException("Method should be overridden.");
	}
	
	public abstract int getLanguageType();
	
	public BlockFinderFamily getFamily()
	{
		return blockFinderFamily;
	}
	public void setBlockFinderFamily(BlockFinderFamily blockFinderFamily)
	{
		this.blockFinderFamily = blockFinderFamily;
	}

}
