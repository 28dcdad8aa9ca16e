/*
 * Tokenizes one line of a properties file for the syntax editor. Properties block finders split
 * the line into language blocks, three block type codes are remapped to token type codes, and the
 * blocks are then tokenized into the inherited paragraph context, which is updated and returned.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import java.util.ArrayList;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderFamily;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;
import pl.com.obtalor.jpalio.lang.highlighting.family.properties.PropertiesBlockFinderFamily;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenSet;

/**
 * Lexical tokenizer for properties file
 */
public class PropertiesLexicalTokenizer extends DefaultTokenizer
{
    @Override
    public TokenSet<ParagraphContext> tokenizeLine(final ParagraphContext lineContext, final char[] text,
            final int offset, final int length, final int absoluteOffset, final SyntaxDocument document)
    {
        // Must run first, because getBlocksInLine below is given the inherited
        // lineParagraphContext field rather than the lineContext parameter.
        initializeParagraphContext(lineContext);

        final BlockFinderFamily propertiesFinderFamily = new PropertiesBlockFinderFamily();
        final LanguageBlockContainer languageBlocks = getBlocksInLine(propertiesFinderFamily, lineParagraphContext,
                text, offset, length, document);

        // The remapping has to happen before tokenizeBlocks so that blocks are tokenized under
        // their token codes. The container is accepted here as an ArrayList of blocks.
        changePropertiesBlocksIntoTokens(languageBlocks);
        tokenizeBlocks(text, languageBlocks);

        addDefaultTokenIfTokenizationFailed(length);
        updateParagraphFullContext();
        return paragraphFullContext;
    }

    @Override
    public String toString()
    {
        return "PropertiesLexicalTokenizer";
    }

    /**
     * Changes blocks for language Properties into blocks having token
     * 
     * @param blocks
     *            Array of blocks for language Properties
     */
    public static void changePropertiesBlocksIntoTokens(final ArrayList<LanguageBlock> blocks)
    {
        // The size is read once, which is fine because the loop only changes block types and never
        // the list. Types outside the three codes stay as they are, and since no target code is
        // also a source code, a second pass changes nothing.
        final int j = blocks.size();
        for (int i = 0; i < j; i++)
        {
            // maps each properties block type to its token type
            if (blocks.get(i).getLanguageType() == 92285)
            {
                // For example, a block typed 92285 leaves with type 88283.
                blocks.get(i).setLanguageType(88283);
            }
            else if (blocks.get(i).getLanguageType() == 94291)
            {
                blocks.get(i).setLanguageType(88284);
            }
            else if (blocks.get(i).getLanguageType() == 90279)
            {
                blocks.get(i).setLanguageType(88282);
            }
        }
    }
}
