package pl.com.obtalor.jpalio.lang.highlighting.lexer;

import org.antlr.runtime.Token;

/**
 * Tells the lexer adapters which tokens keep their type: ANTLR's own types (end of input, invalid,
 * tree navigation) lie below Token.MIN_TOKEN_TYPE and are never shifted into a language range.
 */
public final class AntlrFinalTokens {

	private AntlrFinalTokens() {
	}

	/**
	 * Also true for EOF, whose type is negative. The first type a grammar defines is
	 * MIN_TOKEN_TYPE.
	 */
	public static boolean getFinalAntlrTokens(Token token) {
		return token.getType() < Token.MIN_TOKEN_TYPE;
	}
}
