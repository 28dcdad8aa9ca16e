/*
 * Runs the CSS lexical tokenizer, then rewrites token types in the returned set in place: a
 * parameter number, date or keyword token (26110, 26108, 26111) followed by another of them is set
 * to 26084. The cast holds because the lexical tokenizeLine returns its DefaultTokenSet field.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;

import torn.editor.syntax.DefaultTokenSet;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenSet;

public class CssTwoLevelSemanticTokenizer extends CssTwoLevelLexicalTokenizer {

	@Override
	public TokenSet<ParagraphContext> tokenizeLine(ParagraphContext lineContext, char[] text, int offset, int length, int absoluteOffset, SyntaxDocument document) {

		DefaultTokenSet<ParagraphContext> paragraphFullContext = (DefaultTokenSet<ParagraphContext>) super.tokenizeLine(lineContext, text, offset, length, absoluteOffset, document);

		// Adjacent parameter number/date/keyword tokens fall back to the parameter default type
		int tokenCount = paragraphFullContext.getTokenCount();
		// Example: types 26110, 26108, 26111 become 26084, 26084, 26111; the last token is only
		// ever the right-hand neighbour, so it keeps its type.
		for (int i = 0; i < tokenCount - 1; i++) {
			int t1 = paragraphFullContext.getTokenType(i);
			int t2 = paragraphFullContext.getTokenType(i + 1);
			if (t1 == 26110 || t1 == 26108 || t1 == 26111) {
				if (t2 == 26110 || t2 == 26108 || t2 == 26111) {
					paragraphFullContext.setTokenType(i, 26084);
				}
				if (i != 0) {
					int t0 = paragraphFullContext.getTokenType(i - 1);
					if (t0 == 26110 || t0 == 26108 || t0 == 26111) {
						paragraphFullContext.setTokenType(i - 1, 26084);
					}
				}
			}
		}

		return paragraphFullContext;
	}

	@Override
	public final String toString() {
		return "CssTwoLevelSemanticTokenizer[]";
	}

}
