/*
 * After the lexical SQL pass, re-types the word-class tokens 42339, 42372, 42435, 42452 and 42461
 * to 42507 when a neighbour is one of those types or already 42507. Adjacent SQL words thus form
 * one run. Tokens are visited in order with their successor, so earlier rewrites are seen as
 * predecessors. The last token is never rewritten.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;

import torn.editor.syntax.DefaultTokenSet;
import torn.editor.syntax.SyntaxDocument;

public class SqlTwoLevelSemanticTokenizer extends SqlTwoLevelLexicalTokenizer
{

	@Override
	public DefaultTokenSet tokenizeLine(ParagraphContext lineContext, char[] text, int offset, int length, int absoluteOffset, SyntaxDocument document)
	{
		DefaultTokenSet paragraphFullContext = super.tokenizeLine(lineContext, text, offset, length, absoluteOffset, document);

		final int tokenCount = paragraphFullContext.getTokenCount();

		/*
		 * przerabiamy tokeny i pracujemy bez jednego ostatniego, bo dla niego sie nie da zmergowac i nie ma
		 * sie co zajmowac
		 */
		for (int i = 0; i < tokenCount - 1; i++)
		{
			int tokenType = paragraphFullContext.getTokenType(i);
			int nextTokenType = paragraphFullContext.getTokenType(i + 1);

			// Example: 42339, 42372, 0 becomes 42507, 42507, 0. The first token changes because of
			// its successor, the second because of its predecessor, which is now 42507.
			if (isSqlSpecialToken(tokenType))
			{
				if (isSqlDefaultOrSpecialToken(nextTokenType))
					paragraphFullContext.setTokenType(i, 42507);

				if (i != 0)
				{
					int prevTokenType = paragraphFullContext.getTokenType(i - 1);
					if (isSqlDefaultOrSpecialToken(prevTokenType))
						paragraphFullContext.setTokenType(i, 42507);
				}
			}
		}
		return paragraphFullContext;
	}

	private boolean isSqlSpecialToken(int tokenType)
	{
		return tokenType == 42339 || tokenType == 42372 || tokenType == 42435
		        || tokenType == 42452 || tokenType == 42461;
	}

	private boolean isSqlDefaultOrSpecialToken(int tokenType)
	{
		return tokenType == 42339 || tokenType == 42372 || tokenType == 42435
		        || tokenType == 42452 || tokenType == 42461 || tokenType == 42507;
	}

	@Override
	public final String toString()
	{
		return "GroovyTwoLevelSemanticTokenizer[]";
	}
}
