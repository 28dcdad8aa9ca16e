/*
 * Wraps the generated HtmlLexer so that each token it returns, unless
 * AntlrFinalTokens.getFinalAntlrTokens accepts it, has its type raised by 2012. Raw type 4 becomes
 * 2016, the type BlockTokenizer assigns to 6019 blocks. The no-argument constructor supplies no
 * input, and a char stream is set later through setCharStream.
 */
package pl.com.obtalor.jpalio.lang.highlighting.lexer;

import java.io.IOException;
import java.io.InputStream;

import org.antlr.runtime.ANTLRInputStream;
import org.antlr.runtime.ANTLRReaderStream;
import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.Token;

public class HtmlLexerAdapter extends HtmlLexer implements LexerAdapter {
    public static final String HTML_LEXER = "htmlLexer";

    public HtmlLexerAdapter() {
    }

    public HtmlLexerAdapter(String input) throws IOException {
        super(new ANTLRStringStream(input));
    }

    public HtmlLexerAdapter(InputStream inputStream) throws IOException {
        super(new ANTLRInputStream(inputStream));
    }

    public HtmlLexerAdapter(ANTLRReaderStream antlrReaderStream) throws IOException {
        super(antlrReaderStream);
    }

    @Override
    public final Token nextToken() {
        Token token = super.nextToken();
        if (AntlrFinalTokens.getFinalAntlrTokens(token))
            return token;
        // shift the type into the HTML token range
        token.setType(token.getType() + 2012);

        return token;
    }

    @Override
    public String getLexerType() {
        return HTML_LEXER;
    }

    @Override
    public final String toString() {
        // Built from the base lexer's current line and column, giving text such as htmlLexer
        // [line= 3offset=7].
        return HTML_LEXER + " [line= " + super.getLine() + "offset=" + super.getCharPositionInLine() + "]";
    }

}
