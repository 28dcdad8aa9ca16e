/*
 * Post-processes the SQL tokenizer's output. Once the parent has built the token set for a line,
 * each pair of adjacent token types is handed to HighlightCorrector together with the set, and
 * that same set is then returned.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenSet;

/**
 * Lexical tokenizer for SQL language. It fixes some mistakes in highlighting
 */
public class SqlLexicalFixedTokenizer extends SqlLexicalTokenizer
{
    @Override
    public TokenSet<ParagraphContext> tokenizeLine(final ParagraphContext lineContext, final char[] text,
            final int offset, final int length, final int absoluteOffset, final SyntaxDocument document)
    {
        final TokenSet<ParagraphContext> paragraphFullContext = super.tokenizeLine(lineContext, text, offset, length,
                absoluteOffset, document);

        final int tokenCount = paragraphFullContext.getTokenCount();
        // The loop stops one short so that i + 1 stays in range, which means a line with zero or
        // one token gets no correction. For example, three tokens give the pairs (0,1) and (1,2).
        for (int i = 0; i < tokenCount - 1; i++)
        {
            final int tokenType = paragraphFullContext.getTokenType(i);
            final int nextTokenType = paragraphFullContext.getTokenType(i + 1);

            HighlightCorrector.correctSqlHighlighting(paragraphFullContext, i, tokenType, nextTokenType);
        }

        return paragraphFullContext;
    }

    @Override
    public final String toString()
    {
        return "SqlLexicalFixedTokenizer";
    }
}
