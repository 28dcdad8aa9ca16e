/*
 * Runs the PalioLexer it extends and moves the type of every non-final token it returns by a fixed
 * amount, naming itself "palioLexer".
 */
package pl.com.obtalor.jpalio.lang.highlighting.lexer;

import org.antlr.runtime.Token;

public class PalioLexerAdapter extends PalioLexer implements LexerAdapter {
	public static final String PALIO_LEXER = "palioLexer";
	

	/**
	 * Types accepted by AntlrFinalTokens.getFinalAntlrTokens are returned untouched. Any other
	 * type is raised by 12042, so type 6 becomes 12048.
	 */
	@Override
	public final Token nextToken() {
		Token token = super.nextToken();
		if(AntlrFinalTokens.getFinalAntlrTokens(token)) {
			return token;
		}
		// shift the token type into this lexer's own range
		token.setType(token.getType() + 12042);
		return token;
	}

	public String getLexerType() {
		return PALIO_LEXER;
	}
	
	@Override
	public final String toString() {
		return PALIO_LEXER + " [line= " + super.getLine() + "offset=" + super.getCharPositionInLine() + "]";
	}
}
