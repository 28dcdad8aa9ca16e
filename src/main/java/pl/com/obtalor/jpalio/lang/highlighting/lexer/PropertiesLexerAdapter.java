/*
 * Runs the PropertiesLexer it extends, adding a fixed amount to the type of each token that is not
 * final, and reports "propertiesLexer" as its type.
 */
package pl.com.obtalor.jpalio.lang.highlighting.lexer;

import org.antlr.runtime.Token;

public class PropertiesLexerAdapter extends PropertiesLexer implements LexerAdapter {
	public static final String PROPERTIES_LEXER = "propertiesLexer";
	
	/**
	 * Types accepted by AntlrFinalTokens.getFinalAntlrTokens pass unchanged. Any other type gets
	 * 88278 added, so type 9 becomes 88287.
	 */
	@Override
	public final Token nextToken() {
		Token token = super.nextToken();
		if(AntlrFinalTokens.getFinalAntlrTokens(token)) {
			return token;
		}
		// shift the token type into this lexer's own range
		token.setType(token.getType() + 88278);
		return token;
	}

	public String getLexerType() {
		return PROPERTIES_LEXER;
	}
	
	@Override
	public final String toString() {
		return PROPERTIES_LEXER + " [line= " + super.getLine() + "offset=" + super.getCharPositionInLine() + "]";
	}
}
