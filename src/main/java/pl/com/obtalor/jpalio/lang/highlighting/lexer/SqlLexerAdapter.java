/*
 * Runs the SqlLexer it extends, shifts its non-final token types, and names itself "sqlLexer".
 */
package pl.com.obtalor.jpalio.lang.highlighting.lexer;

import org.antlr.runtime.Token;

public class SqlLexerAdapter extends SqlLexer implements LexerAdapter {
	public static final String SQL_LEXER = "sqlLexer";
	
	/**
	 * Types accepted by AntlrFinalTokens.getFinalAntlrTokens are returned as they are. Others get
	 * 62200 added, so type 8 becomes 62208.
	 */
	@Override
	public final Token nextToken() {
		Token token = super.nextToken();
		if(AntlrFinalTokens.getFinalAntlrTokens(token)) {
			return token;
		}
		// shift the token type into this lexer's own range
		token.setType(token.getType() + 62200);
		return token;
	}

	public String getLexerType() {
		return SQL_LEXER;
	}
	
	@Override
	public final String toString() {
		return SQL_LEXER + " [line= " + super.getLine() + "offset=" + super.getCharPositionInLine() + "]";
	}
}
