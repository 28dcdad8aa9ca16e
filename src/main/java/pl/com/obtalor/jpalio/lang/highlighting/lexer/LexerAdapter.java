package pl.com.obtalor.jpalio.lang.highlighting.lexer;

import org.antlr.runtime.Token;

/**
 * The interface which is used to identify the specific lexer
 * 
 */
public interface LexerAdapter {

	/**
	 * Implementations return token types offset into their own lexer's range.
	 */
	public Token nextToken();
	/**
	 * The identifier of the lexer kind, such as the constants defined by each adapter.
	 */
	public String getLexerType();
	public String toString();
}
