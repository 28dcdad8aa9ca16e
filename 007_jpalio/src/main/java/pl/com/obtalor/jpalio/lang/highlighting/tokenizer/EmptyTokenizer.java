/*
 * Gives each line one token of type 0 covering its whole length and names every token type's style
 * "Default", so all text is styled alike. It reads no incoming context and keeps no state between
 * lines.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;

import torn.editor.syntax.DefaultTokenSet;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenSet;
import torn.editor.syntax.Tokenizer;

public class EmptyTokenizer implements Tokenizer<ParagraphContext> {

	protected DefaultTokenSet line = new DefaultTokenSet();

	/**
	 * Returns a copy of line and then clears it; tokenizeLine never adds to line, since it builds
	 * its own local set.
	 */
	protected DefaultTokenSet getTokens() {
		DefaultTokenSet ret = line.copy();
		line.clear();
		return ret;
	}
	
	public TokenSet<ParagraphContext> tokenizeLine(ParagraphContext lineContext, char[] line, int offset, int length, int lineIndex, SyntaxDocument doc) {
		DefaultTokenSet<ParagraphContext> paragraphTokenSet = new DefaultTokenSet<ParagraphContext>();
		paragraphTokenSet.safeAddToken(length, 0);
		return paragraphTokenSet;
	}

	public String getStyleName(int tokenType) {
		return "Default";
	}

	public int getMaxTokenType() {
		return Integer.MAX_VALUE;
	}
}
