/*
 * Runs the HtmlLexer it extends, renumbers the types of its non-final tokens, and reports
 * "htmlLexer" as its type.
 */
package pl.com.obtalor.jpalio.lang.highlighting.lexer;

import org.antlr.runtime.Token;

public class HtmlLexerAdapter extends HtmlLexer implements LexerAdapter {
	public static final String HTML_LEXER = "htmlLexer";
	
	/**
	 * Types passed by AntlrFinalTokens.getFinalAntlrTokens stay as they are. Any other type has
	 * 2012 added, so type 10 comes out as 2022.
	 */
	@Override
	public final Token nextToken() {
		Token token = super.nextToken();
		if(AntlrFinalTokens.getFinalAntlrTokens(token)) {
			return token;
		}
		// shift the token type into this lexer's own range
		token.setType(token.getType() + 2012);
		return token;
	}

	public String getLexerType() {
		return HTML_LEXER;
	}
	
	@Override
	public final String toString() {
		return HTML_LEXER + " [line= " + super.getLine() + "offset=" + super.getCharPositionInLine() + "]";
	}
}
