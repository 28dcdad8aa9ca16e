/*
 * Tokenizes every line as a single token of type 0 covering the full length, without scanning the
 * text, reading the context or using the inherited fields, so the returned token set carries no
 * state.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;

import torn.editor.syntax.DefaultTokenSet;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenSet;

public class EmptyTokenizer extends DefaultTokenizer {

    @Override
    public TokenSet<ParagraphContext> tokenizeLine(ParagraphContext lineContext, char[] text, int offset, int length, int absoluteOffset, SyntaxDocument document) {
        DefaultTokenSet<ParagraphContext> paragraphFullContext = new DefaultTokenSet<ParagraphContext>();
        paragraphFullContext.safeAddToken(length, 0);
        
        return paragraphFullContext;
    }
    
    
}
