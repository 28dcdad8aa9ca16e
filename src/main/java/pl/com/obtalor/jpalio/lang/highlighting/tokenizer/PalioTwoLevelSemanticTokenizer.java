/*
 * Re-types tokens after the parent lexical pass so that runs of adjacent related tokens share one
 * type. tokenizeLine walks each token together with its successor. Depending on the token's type
 * group, it rewrites the token directly or passes it to one of three helpers, which may change the
 * current token or its predecessor. Because tokens are visited in order, a type rewritten at one
 * index is what the next iteration sees as the previous type. The last token is never visited as
 * the current token.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;

import torn.editor.syntax.DefaultTokenSet;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenSet;

public class PalioTwoLevelSemanticTokenizer extends PalioTwoLevelLexicalTokenizer
{

	@Override
	public TokenSet<ParagraphContext> tokenizeLine(ParagraphContext lineContext, char[] text, int offset, int length,
			int absoluteOffset, SyntaxDocument document)
	{
		// The result is cast to DefaultTokenSet because setTokenType, which the rewriting needs,
		// is called on that class.
		DefaultTokenSet<ParagraphContext> paragraphFullContext = (DefaultTokenSet<ParagraphContext>) super.tokenizeLine(lineContext, text, offset,
		        length, absoluteOffset, document);

		final int tokenCount = paragraphFullContext.getTokenCount();

		/*
		 * przerabiamy tokeny i pracujemy bez jednego ostatniego, bo dla niego sie nie da zmergowac i nie ma
		 * sie co zajmowac
		 */
		for (int i = 0; i < tokenCount - 1; i++)
		{
			int tokenType = paragraphFullContext.getTokenType(i);
			int nextTokenType = paragraphFullContext.getTokenType(i + 1);

			if (tokenType == 22135)
				changeMergedJavaTokenTypes(paragraphFullContext, i, nextTokenType);
			else if (tokenType == 30158 || tokenType == 30167 || tokenType == 30100)
				changeMergedJavaScriptTokenTypes(paragraphFullContext, i, nextTokenType);
			else if (tokenType == 2139)
			{
				if (nextTokenType == 2239 || nextTokenType == 2246)
				{
					// nie nalezy do nas, nic robic nie bedziemy
				}
				else
					paragraphFullContext.setTokenType(i, 2232);

			}
			else if (tokenType == 26110 || tokenType == 26108 || tokenType == 26111)
				changeMergedPalioTokenTypes(paragraphFullContext, i, nextTokenType);
		}
		return paragraphFullContext;
	}

	/**
	 * The current token becomes 26084 when its successor is 26110, 26108 or 26111, and a
	 * predecessor still in that group also becomes 26084. For example, 26110, 26108, 26111 ends as
	 * 26084, 26084, 26111, since the loop never visits the last index.
	 */
	private void changeMergedPalioTokenTypes(DefaultTokenSet<ParagraphContext> paragraphFullContext, int i, int nextTokenType)
	{
		if (nextTokenType == 26110 || nextTokenType == 26108 || nextTokenType == 26111)
			paragraphFullContext.setTokenType(i, 26084);
		if (i != 0)
		{
			int prevTokenType = paragraphFullContext.getTokenType(i - 1);
			if (prevTokenType == 26110 || prevTokenType == 26108 || prevTokenType == 26111)
				paragraphFullContext.setTokenType(i - 1, 26084);
		}
	}

	/**
	 * The current token becomes 30169 when its successor is 30169, 30167, 30158 or 30213, or when
	 * its predecessor is 30169 or 30213. A 30169 set at one index is therefore seen as the
	 * predecessor at the next and carries along the run.
	 */
	private void changeMergedJavaScriptTokenTypes(DefaultTokenSet<ParagraphContext> paragraphFullContext, int i, int nextTokenType)
	{
		/*
		 * jezeli przed i po tokenie sa tokeny ktore mergujemy to my zmieniamy natywny typ na zmergowany
		 */
		if (nextTokenType == 30169 || nextTokenType == 30167 || nextTokenType == 30158
		        || nextTokenType == 30213)
			paragraphFullContext.setTokenType(i, 30169);

		if (i != 0)
		{
			int prevTokenType = paragraphFullContext.getTokenType(i - 1);
			if (prevTokenType == 30169 || prevTokenType == 30213)
				paragraphFullContext.setTokenType(i, 30169);
		}
	}

	/**
	 * Only the current token changes: it takes 22137 when followed by 22137, otherwise 22072 when
	 * preceded by 22072. The successor test wins when both hold.
	 */
	private void changeMergedJavaTokenTypes(DefaultTokenSet<ParagraphContext> paragraphFullContext, int i, int nextTokenType)
	{
		/*
		 * jezeli przed i po tokenie sa tokeny ktore mergujemy to my zmieniamy natywny typ na zmergowany
		 */
		if (nextTokenType == 22137)
			paragraphFullContext.setTokenType(i, 22137);
		else if (i != 0)
		{
			int prevTokenType = paragraphFullContext.getTokenType(i - 1);
			if (prevTokenType == 22072)
				paragraphFullContext.setTokenType(i, 22072);
		}
	}

	@Override
	public final String toString()
	{
		return "PalioTwoLevelSemanticTokenizer[]";
	}
}
