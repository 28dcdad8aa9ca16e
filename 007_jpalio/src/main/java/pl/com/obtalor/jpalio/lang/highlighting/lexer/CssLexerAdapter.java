/*
 * Wraps the generated CssLexer so that each token it returns, unless
 * AntlrFinalTokens.getFinalAntlrTokens accepts it, has its type raised by 58180. Raw type 4, for
 * example, comes out as 58184. The no-argument constructor supplies no input, and BlockTokenizer
 * sets a char stream on it before each use.
 */
package pl.com.obtalor.jpalio.lang.highlighting.lexer;

import java.io.IOException;
import java.io.InputStream;

import org.antlr.runtime.ANTLRInputStream;
import org.antlr.runtime.ANTLRReaderStream;
import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.Token;

public class CssLexerAdapter extends CssLexer implements LexerAdapter {
    public static final String CSS_LEXER = "cssLexer";

    public CssLexerAdapter() {
        super();
    }

    public CssLexerAdapter(String input) throws IOException {
        super(new ANTLRStringStream(input));
    }

    public CssLexerAdapter(InputStream inputStream) throws IOException {
        super(new ANTLRInputStream(inputStream));
    }

    public CssLexerAdapter(ANTLRReaderStream antlrReaderStream) throws IOException {
        super(antlrReaderStream);
    }

    @Override
    public final Token nextToken() {
        // The token is changed in place, and the same object the base lexer produced is the one
        // returned.
        Token token = super.nextToken();

        if (AntlrFinalTokens.getFinalAntlrTokens(token))
            return token;
        // shift the type into the CSS token range
        token.setType(token.getType() + 58180);

        return token;
    }

    @Override
    public String getLexerType() {
        return CSS_LEXER;
    }

    @Override
    public final String toString() {
        return CSS_LEXER + " [line= " + super.getLine() + "offset=" + super.getCharPositionInLine() + "]";
    }

}
