/*
 * Runs the SuperPalioLexer it extends and offsets the type of each non-final token it returns,
 * reporting "superJPalioLexer" as its lexer type.
 */
package pl.com.obtalor.jpalio.lang.highlighting.lexer;

import org.antlr.runtime.Token;

public class SuperPalioLexerAdapter extends SuperPalioLexer implements LexerAdapter {
	public static final String SUPER_JPALIO_LEXER = "superJPalioLexer";
	

	/**
	 * Types that AntlrFinalTokens.getFinalAntlrTokens accepts are left unchanged. Any other type
	 * is raised by 44142, so type 5 becomes 44147.
	 */
	@Override
	public final Token nextToken() {
		Token token = super.nextToken();
		if(AntlrFinalTokens.getFinalAntlrTokens(token)) {
			return token;
		}
		// shift the token type into this lexer's own range
		token.setType(token.getType() + 44142);
		return token;
	}

	public String getLexerType() {
		return SUPER_JPALIO_LEXER;
	}
	
	@Override
	public final String toString() {
		return SUPER_JPALIO_LEXER + " [line= " + super.getLine() + "offset=" + super.getCharPositionInLine() + "]";
	}
}
