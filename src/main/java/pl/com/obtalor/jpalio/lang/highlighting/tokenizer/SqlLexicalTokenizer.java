/*
 * Turns one line of SQL text into a token set. SQL block finders locate language blocks in the
 * line, comment blocks become comment tokens, and the blocks are tokenized. A fallback sized to
 * the line length is then applied, and the updated paragraph context is returned.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderFamily;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;
import pl.com.obtalor.jpalio.lang.highlighting.family.sql.SqlBlockFinderFamily;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenSet;

/**
 * Lexical tokenizer for SQL language. It uses blocks of type SQL.
 */
public class SqlLexicalTokenizer extends DefaultTokenizer
{
    @Override
    public TokenSet<ParagraphContext> tokenizeLine(final ParagraphContext lineContext, final char[] text,
            final int offset, final int length, final int absoluteOffset, final SyntaxDocument document)
    {
        // Must run first, because getBlocksInLine is passed the inherited lineParagraphContext
        // field rather than lineContext.
        initializeParagraphContext(lineContext);

        final BlockFinderFamily sqlFinderFamily = new SqlBlockFinderFamily();
        final LanguageBlockContainer languageBlocks = getBlocksInLine(sqlFinderFamily, lineParagraphContext, text,
                offset, length, document);

        // Comment blocks are converted before tokenizeBlocks so that they come out as comment
        // tokens. All other blocks keep their SQL types.
        BlockTokenizer.changeCommentBlocksIntoCommentTokens(languageBlocks);
        tokenizeBlocks(text, languageBlocks);

        addDefaultTokenIfTokenizationFailed(length);
        updateParagraphFullContext();
        return paragraphFullContext;
    }

    @Override
    public String toString()
    {
        return "SqlLexicalTokenizer";
    }
}
