/*
 * Runs the GroovyLexer it extends and offsets the type of each returned token that is not final,
 * identifying itself as "groovyLexer".
 */
package pl.com.obtalor.jpalio.lang.highlighting.lexer;

import org.antlr.runtime.Token;

public class GroovyLexerAdapter extends GroovyLexer implements LexerAdapter {
	public static final String GROOVY_LEXER = "groovyLexer";
	
	/**
	 * Types that AntlrFinalTokens.getFinalAntlrTokens accepts are left alone. Other types are
	 * raised by 38120, so type 7 becomes 38127.
	 */
	@Override
	public final Token nextToken() {
		Token token = super.nextToken();
		if(AntlrFinalTokens.getFinalAntlrTokens(token)) {
			return token;
		}
		// shift the token type into this lexer's own range
		token.setType(token.getType() + 38120);
		return token;
	}

	public String getLexerType() {
		return GROOVY_LEXER;
	}
	
	@Override
	public final String toString() {
		return GROOVY_LEXER + " [line= " + super.getLine() + "offset=" + super.getCharPositionInLine() + "]";
	}
}
