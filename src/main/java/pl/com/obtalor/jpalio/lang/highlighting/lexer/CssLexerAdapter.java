/*
 * Runs the CssLexer it extends, renumbers the types of the tokens it returns, and reports
 * "cssLexer" as its lexer type.
 */
package pl.com.obtalor.jpalio.lang.highlighting.lexer;

import org.antlr.runtime.Token;

public class CssLexerAdapter extends CssLexer implements LexerAdapter {
	public static final String CSS_LEXER = "cssLexer";
	
	/**
	 * Types accepted by AntlrFinalTokens.getFinalAntlrTokens pass through unchanged. Any other
	 * type gets 76242 added, so type 5 becomes 76247.
	 */
	@Override
	public final Token nextToken() {
		Token token = super.nextToken();
		if(AntlrFinalTokens.getFinalAntlrTokens(token)) {
			return token;
		}
		// shift the token type into this lexer's own range
		token.setType(token.getType() + 76242);
		return token;
	}

	public String getLexerType() {
		return CSS_LEXER;
	}
		
	@Override
	public final String toString() {
		return CSS_LEXER + " [line= " + super.getLine() + "offset=" + super.getCharPositionInLine() + "]";
	}
}
