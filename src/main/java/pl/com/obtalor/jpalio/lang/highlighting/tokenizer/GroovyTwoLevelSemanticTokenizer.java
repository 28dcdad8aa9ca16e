/*
 * Runs the Groovy lexical tokenizer and then retypes tokens in the returned set by their
 * neighbours, in one left-to-right pass where earlier changes are visible to later comparisons.
 * Type 22135 becomes 22137 when followed by 22137, or 22072 when preceded by 22072. Type 2139
 * becomes 2232 when followed by 2232, and adjacent parameter tokens become 26084 as in the CSS
 * semantic tokenizer.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;

import torn.editor.syntax.DefaultTokenSet;
import torn.editor.syntax.SyntaxDocument;

public class GroovyTwoLevelSemanticTokenizer extends GroovyTwoLevelLexicalTokenizer {

	@Override
	public DefaultTokenSet tokenizeLine(ParagraphContext lineContext, char[] text, int offset, int length, int absoluteOffset, SyntaxDocument document) {

		DefaultTokenSet paragraphFullContext = super.tokenizeLine(lineContext, text, offset, length, absoluteOffset, document);

		// Retype tokens depending on their neighbours
		int tokenCount = paragraphFullContext.getTokenCount();
		// Example: types 22072, 22135, 0 become 22072, 22072, 0; a 22135 that is the line's last
		// token is never retyped, since it is never t1.
		for (int i = 0; i < tokenCount - 1; i++) {
			int t1 = paragraphFullContext.getTokenType(i);
			int t2 = paragraphFullContext.getTokenType(i + 1);
			if (t1 == 22135) {
				if (t2 == 22137) {
					paragraphFullContext.setTokenType(i, 22137);
				} else {
					if (i != 0) {
						int t0 = paragraphFullContext.getTokenType(i - 1);
						if (t0 == 22072) {
							paragraphFullContext.setTokenType(i, 22072);
						}
					}
				}
			} else if (t1 == 2139) {
				if (t2 == 2232) {
					paragraphFullContext.setTokenType(i, 2232);
				}
			} else if (t1 == 26110 || t1 == 26108 || t1 == 26111) {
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
		return "GroovyTwoLevelSemanticTokenizer[]";
	}

}
