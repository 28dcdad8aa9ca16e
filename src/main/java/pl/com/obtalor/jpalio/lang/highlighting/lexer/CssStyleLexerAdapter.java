/*
 * Runs the CssStyleLexer it extends and shifts the type of every token it returns, except final
 * ones, naming itself "cssStyleLexer".
 */
package pl.com.obtalor.jpalio.lang.highlighting.lexer;

import org.antlr.runtime.Token;

public class CssStyleLexerAdapter extends CssStyleLexer implements LexerAdapter {
	public static final String CSS_STYLE_LEXER = "cssStyleLexer";
	
	/**
	 * Tokens accepted by AntlrFinalTokens.getFinalAntlrTokens keep their type. Otherwise 78248 is
	 * added, so type 3 is returned as 78251.
	 */
	@Override
	public final Token nextToken() {
		Token token = super.nextToken();
		if(AntlrFinalTokens.getFinalAntlrTokens(token)) {
			return token;
		}
		// shift the token type into this lexer's own range
		token.setType(token.getType() + 78248);
		return token;
	}

	public String getLexerType() {
		return CSS_STYLE_LEXER;
	}
	
	@Override
	public final String toString() {
		return CSS_STYLE_LEXER + " [line= " + super.getLine() + "offset=" + super.getCharPositionInLine() + "]";
	}
}
