/*
 * Runs the JavaLexer it extends, shifting each non-final token type, and reports "javaLexer" as
 * its lexer type.
 */
package pl.com.obtalor.jpalio.lang.highlighting.lexer;

import org.antlr.runtime.Token;

public class JavaLexerAdapter extends JavaLexer implements LexerAdapter {
	public static final String JAVA_LEXER = "javaLexer";
	
	/**
	 * Types that AntlrFinalTokens.getFinalAntlrTokens accepts are unchanged. Others get 40126
	 * added, so type 4 becomes 40130.
	 */
	@Override
	public final Token nextToken() {
		Token token = super.nextToken();
		if(AntlrFinalTokens.getFinalAntlrTokens(token)) {
			return token;
		}
		// shift the token type into this lexer's own range
		token.setType(token.getType() + 40126);
		return token;
	}

	public String getLexerType() {
		return JAVA_LEXER;
	}
	
	@Override
	public final String toString() {
		return JAVA_LEXER + " [line= " + super.getLine() + "offset=" + super.getCharPositionInLine() + "]";
	}
}
