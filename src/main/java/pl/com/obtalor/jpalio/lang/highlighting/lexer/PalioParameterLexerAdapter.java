/*
 * Runs the PalioParameterLexer it extends and shifts the types of the tokens it returns that are
 * not final, reporting "parameterLexer" as its type.
 */
package pl.com.obtalor.jpalio.lang.highlighting.lexer;

import org.antlr.runtime.Token;

public class PalioParameterLexerAdapter extends PalioParameterLexer implements LexerAdapter {
	public static final String PARAMETER_LEXER = "parameterLexer";

	/**
	 * Types that AntlrFinalTokens.getFinalAntlrTokens accepts keep their value. Others have 42134
	 * added, so type 2 is returned as 42136.
	 */
	@Override
	public final Token nextToken() {
		Token token = super.nextToken();
		if(AntlrFinalTokens.getFinalAntlrTokens(token)) {
			return token;
		}
		// shift the token type into this lexer's own range
		token.setType(token.getType() + 42134);
		return token;
	}

	public String getLexerType() {
		return PARAMETER_LEXER;
	}
	
	@Override
	public final String toString() {
		return PARAMETER_LEXER + " [line= " + super.getLine() + "offset=" + super.getCharPositionInLine() + "]";
	}
}
