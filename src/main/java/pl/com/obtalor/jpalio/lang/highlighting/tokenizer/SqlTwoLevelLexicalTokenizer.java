/*
 * Splits one editor line into language blocks with SqlLanguageBlockFinder and turns them into a
 * token set for syntax highlighting. tokenizeLine first lets BlockTokenizer convert comment
 * blocks, then tokenizes SQL blocks in detail and adds every other block as a single token. It
 * pads the rest of the line with a type 0 token and copies the lexer state into the set's end
 * state, which feeds the next line. getStyleName maps token types to style names through a table
 * filled in the constructor.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import java.util.HashMap;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;
import pl.com.obtalor.jpalio.lang.highlighting.block.sql.SqlLanguageBlockFinder;

import torn.editor.syntax.DefaultTokenSet;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.Tokenizer;

public class SqlTwoLevelLexicalTokenizer implements Tokenizer<ParagraphContext>
{
	/**
	 * Exclusive upper bound for the types getStyleName accepts; the constructor sets it to 68206.
	 */
	final protected int tokenTypeCount;

	protected final HashMap<Integer, String> styleNames;

	protected BlockTokenizer blockTokenizer;

	/**
	 * Working state for one line, replaced on each tokenizeLine call and shared with subclasses.
	 * Concurrent calls on the same instance would overwrite each other's set.
	 */
	protected DefaultTokenSet<ParagraphContext> paragraphFullContext;
	protected ParagraphContext lineParagraphContext;

	/**
	 * Returns a copy of the current set and clears the original, so a second call before the next
	 * tokenizeLine gets an empty set.
	 */
	protected final DefaultTokenSet getParagraphFullContext()
	{
		final DefaultTokenSet _paragraphFullContext = paragraphFullContext.copy();
		paragraphFullContext.clear();

		return _paragraphFullContext;
	}

	@Override
	public DefaultTokenSet<ParagraphContext> tokenizeLine(ParagraphContext lineContext, char[] text, int offset, int length, int absoluteOffset,
			SyntaxDocument document)
	{
		ParagraphContext paragraphContext;
		// A null line context, as on a first line, starts from a fresh ParagraphContext.
		if (lineContext == null)
			paragraphContext = new ParagraphContext();
		else
			paragraphContext = lineContext;

		paragraphFullContext = new DefaultTokenSet<ParagraphContext>();
		// The block finder receives this context, and its lexer fields are read back into the end
		// state after tokenizing.
		lineParagraphContext = new ParagraphContext(paragraphContext);
		LanguageBlockContainer blocks = (LanguageBlockContainer) new SqlLanguageBlockFinder().findBlocks(lineParagraphContext, text, offset, length, 22067);

		blockTokenizer.changeCommentBlocksIntoCommentTokens(blocks);
		TokenizeBlocks(text, blocks);

		// Pads the text after the last token with a type 0 token. For a 40-char line whose last
		// token ends at 32, an 8-char token is added; with no tokens, one token covers the whole
		// length.
		int tokenCount = paragraphFullContext.getTokenCount();
		int addDefaultTokenLength = length;
		if ((tokenCount - 1) >= 0)
		{
			int offsetOfLastToken = paragraphFullContext.getTokenEndOffset(tokenCount - 1);
			addDefaultTokenLength -= offsetOfLastToken;
		}

		if (addDefaultTokenLength > 0)
			paragraphFullContext.safeAddToken(addDefaultTokenLength, 0);

		// The end state must hold a context, since the four setters below copy the line's final
		// lexer state into it.
		if (null == paragraphFullContext.getState())
		{
			paragraphFullContext.setState(new ParagraphContext());
		}

		paragraphFullContext.getState().setLastContextType(lineParagraphContext.getLastContextType());
		paragraphFullContext.getState().setServerLexerContext(lineParagraphContext.getServerLexerContext());
		paragraphFullContext.getState().setBrowserLexerContext(lineParagraphContext.getBrowserLexerContext());
		paragraphFullContext.getState().setEscapeChar(lineParagraphContext.getEscapeChar());

		return paragraphFullContext;
	}

	private void TestTokenizeBlocks(char[] text, LanguageBlockContainer blocks)
	{
		for (LanguageBlock block : blocks)
		{
			paragraphFullContext.safeAddToken(block.getBlockLenth(), block.getLanguageType());
		}
	}

	/**
	 * Blocks of language type 42127 are split into fine tokens by BlockTokenizer; every other
	 * block becomes one token of the block's length, typed with the block's language type.
	 */
	private void TokenizeBlocks(char[] text, LanguageBlockContainer blocks)
	{
		for (LanguageBlock block : blocks)
		{
			if (block.getLanguageType() == 42127)
				blockTokenizer.tokenizeSqlBlock(text, block, paragraphFullContext);
			else
				paragraphFullContext.safeAddToken(block.getBlockLenth(), block.getLanguageType());
		}
	}

	/**
	 * Types outside 0 to tokenTypeCount - 1 raise IllegalArgumentException. Unmapped types from
	 * 42133 to 44131 get SqlDefault and all other unmapped types get Default. For example, 43000
	 * gives SqlDefault, 64193 gives RegexDefault from the table, and 50000 gives Default.
	 */
	public String getStyleName(int tokenType) throws IndexOutOfBoundsException
	{
		if (tokenType < 0 || tokenType >= tokenTypeCount)
		{
			throw new IllegalArgumentException("Bad token type");
		}

		String styleName = styleNames.get(tokenType);
		if (styleName == null)
		{
			if (tokenType > 42132 && tokenType < 44132)
				styleName = SqlDefault;
			else
				styleName = "Default";
		}

		return styleName;
	}

	public static final String SqlDefault = "SqlDefault";
	public static final String SqlComment = "SqlComment";

	public static final String SqlCommonKeyword = "SqlCommonKeyword";
	public static final String SqlDataTypes = "SqlDataTypes";

	public static final String SqlSystemFunctions = "SqlSystemFunctions";
	public static final String SqlOperatorsWords = "SqlOperatorsWords";

	public static final String SqlOtherWords = "SqlOtherWords";
	public static final String SqlOperators = "SqlOperators";

	@Override
	public final int getMaxTokenType()
	{
		return Integer.MAX_VALUE;
	}

	public SqlTwoLevelLexicalTokenizer()
	{
		// Fills the style table that getStyleName reads first. The BlockTokenizer is created here
		// because tokenizeLine and TokenizeBlocks call it without a null check.
		this.tokenTypeCount = 68206;
		styleNames = new HashMap<Integer, String>(80);
		// low level regions
		styleNames.put(42127, SqlDefault);

		styleNames.put(14043, "StringDefault");
		styleNames.put(16049, "StringDefault");
		styleNames.put(20061, "StringDefault");

		styleNames.put(64193, "RegexDefault");

		styleNames.put(42507, SqlDefault);

		// low level tokens
		styleNames.put(42163, SqlComment);

		styleNames.put(42339, SqlCommonKeyword);

		styleNames.put(42372, SqlDataTypes);

		styleNames.put(42435, SqlSystemFunctions);

		styleNames.put(42452, SqlOperatorsWords);

		styleNames.put(42461, SqlOtherWords);
		blockTokenizer = new BlockTokenizer();
	}

	@Override
	public String toString()
	{
		return "GroovyTwoLevelLexicalTokenizer[]";
	}
}
