/*
 * Wraps the generated JavaScriptLexer so that each token it returns has its type raised by 30096,
 * except the types getFinalAntlrTokensForJavaScript lists. Raw type 5, for example, becomes 30101.
 * Unlike the other adapters, it uses its own check instead of AntlrFinalTokens. The no-argument
 * constructor supplies no input, and BlockTokenizer sets a char stream before each use.
 */
package pl.com.obtalor.jpalio.lang.highlighting.lexer;

import java.io.IOException;
import java.io.InputStream;

import org.antlr.runtime.ANTLRInputStream;
import org.antlr.runtime.ANTLRReaderStream;
import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.Token;

public class JavaScriptLexerAdapter extends JavaScriptLexer implements LexerAdapter {
    public static final String JAVA_SCRIPT_LEXER = "javaScriptLexer";

    public JavaScriptLexerAdapter() {
    }

    public JavaScriptLexerAdapter(String input) throws IOException {
        super(new ANTLRStringStream(input));
    }

    public JavaScriptLexerAdapter(InputStream inputStream) throws IOException {
        super(new ANTLRInputStream(inputStream));
    }

    public JavaScriptLexerAdapter(ANTLRReaderStream antlrReaderStream) throws IOException {
        super(antlrReaderStream);
    }

    @Override
    public final Token nextToken() {
        Token token = super.nextToken();
        if (getFinalAntlrTokensForJavaScript(token)) {
            return token;
        }
        // shift the type into the JavaScript token range
        token.setType(token.getType() + 30096);

        return token;
    }

    /**
     * True for -1, which is Token.EOF, and for 0 to 3, the values below Token.MIN_TOKEN_TYPE in
     * the ANTLR runtime. These tokens keep their raw type, so a type-2 token passes through as 2.
     */
    public static boolean getFinalAntlrTokensForJavaScript(Token t) {
        return t.getType() == 1 || t.getType() == 2 || t.getType() == 3 || t.getType() == -1 || t.getType() == 0;
    }

    @Override
    public String getLexerType() {
        return JAVA_SCRIPT_LEXER;
    }

    @Override
    public final String toString() {
        return JAVA_SCRIPT_LEXER + " [line= " + super.getLine() + "offset=" + super.getCharPositionInLine() + "]";
    }
}
