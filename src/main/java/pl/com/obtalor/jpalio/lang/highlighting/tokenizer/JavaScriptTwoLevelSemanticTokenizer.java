/*
 * Post-processes the token set from the lexical JavaScript tokenizer, rewriting token types in
 * place by looking at each token's neighbours. Keyword and number tokens next to type 30169 or
 * 30213 become 30169, and type 2139 before 2232 becomes 2232. Adjacent Palio parameter values are
 * both set to 26084. The loop stops before the last token, which is only read as a neighbour.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;

import torn.editor.syntax.DefaultTokenSet;
import torn.editor.syntax.SyntaxDocument;

public class JavaScriptTwoLevelSemanticTokenizer extends JavaScriptTwoLevelLexicalTokenizer{
  public DefaultTokenSet<ParagraphContext> tokenizeLine(ParagraphContext context, char[] chars,
      int offset, int limit, int absoluteOffset, SyntaxDocument document) {

    // The cast holds because the parent returns its DefaultTokenSet field.
    DefaultTokenSet<ParagraphContext> result = (DefaultTokenSet<ParagraphContext>)super.tokenizeLine(context,
        chars, offset, limit, absoluteOffset, document);
    int tokenCount = result.getTokenCount();
    
    int previousLexicalTokenType = 0;
    for (int i=0; i<tokenCount-1; i++){
      
      int tokenType = result.getTokenType(i);
      int nextTokenType = result.getTokenType(i+1);

      // JavaScript keywords and numbers next to tokens of type 30169 or 30213 take type 30169
      if ((tokenType == 30158) || (tokenType == 30167)){
        if ((nextTokenType == 30169) || (nextTokenType == 30167) ||
            (nextTokenType == 30158) || (nextTokenType == 30213))
          result.setTokenType(i,30169);
        
        if (i != 0){
          int previousTokenType = result.getTokenType(i-1);
          // Reads the type as already rewritten, so a whole run of keywords converts: [30158,
          // 30158, 0] becomes [30169, 30169, 0].
          if ((previousTokenType == 30169) || (previousTokenType == 30213))
            result.setTokenType(i,30169);
        }
      }
      // marking HTML attributes
      else if (tokenType == 2139){
        if (nextTokenType == 2232)
          result.setTokenType(i,2232);
      }
      // marking Palio Parameter Number
      else if ((tokenType == 26110) || 
          (tokenType == 26108) ||
          (tokenType == 26111)){
        if ((nextTokenType == 26110) || 
            (nextTokenType == 26108) ||
            (nextTokenType == 26111)){
          result.setTokenType(i,26084);           
        }
        
        if (i != 0){
          // Uses the type from before any rewrite, so in [26110, 26108, x] the second token still
          // sees 26110 after the first became 26084, and both end as 26084.
          int previousTokenType = previousLexicalTokenType;
          // two adjacent parameter values lose their highlighting
          if ((previousTokenType == 26110) || 
              (previousTokenType == 26108) ||
              (previousTokenType == 26111)){
            result.setTokenType(i,26084);
            result.setTokenType(i-1,26084);    
          }
        }

      }

      // Records the original type of this token, not the type this iteration may have written.
      previousLexicalTokenType = tokenType;
    }
    return result;
  }
  public final String toString() {
    return "JavaScriptTwoLevelSemanticTokenizer[]";
  }

}
