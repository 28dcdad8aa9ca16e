package pl.com.obtalor.jpalio.lang.highlighting.lexer;

import org.antlr.runtime.Token;

/**
 * Adapter that gives JavaScript tokens a distinct type range, using its own set of unshifted
 * types.
 */
public class JavaScriptLexerAdapter extends JavaScriptLexer implements LexerAdapter {
	public static final String JAVA_SCRIPT_LEXER = "javaScriptLexer";
	
	@Override
	public final Token nextToken() {
		Token token = super.nextToken();
		if(getFinalAntlrTokensForJavaScript(token)) {
			return token;
		}
		// shift the token type into this lexer's own range
		token.setType(token.getType() + 46150);
		return token;
	}

	// token types that are passed on without shifting
	public static boolean getFinalAntlrTokensForJavaScript(Token t) {
		// EOF (-1), 0 and types 1 to 3 keep their value so that consumers see them the same way
		// whichever lexer produced them.
		return
				t.getType() == 1
				|| t.getType() == 2
				|| t.getType() == 3

				|| t.getType() == -1 // EOF 
				|| t.getType() == 0
				;
	}
	
	public String getLexerType() {
		return JAVA_SCRIPT_LEXER;
	}
	
	@Override
	public final String toString() {
		return JAVA_SCRIPT_LEXER + " [line= " + super.getLine() + "offset=" + super.getCharPositionInLine() + "]";
	}
}
