/*
 * Wraps the generated JavaLexer so that each token it returns, unless
 * AntlrFinalTokens.getFinalAntlrTokens accepts it, has its type raised by 22072. Raw type 4, for
 * example, becomes 22076. The no-argument constructor supplies no input, and BlockTokenizer reuses
 * one instance, setting a fresh char stream for each block.
 */
package pl.com.obtalor.jpalio.lang.highlighting.lexer;

import java.io.IOException;
import java.io.InputStream;

import org.antlr.runtime.ANTLRInputStream;
import org.antlr.runtime.ANTLRReaderStream;
import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.Token;

public class JavaLexerAdapter extends JavaLexer implements LexerAdapter {
    public static final String JAVA_LEXER = "javaLexer";

    public JavaLexerAdapter() {
    }

    public JavaLexerAdapter(String input) throws IOException {
        super(new ANTLRStringStream(input));
    }

    public JavaLexerAdapter(InputStream inputStream) throws IOException {
        super(new ANTLRInputStream(inputStream));
    }

    public JavaLexerAdapter(ANTLRReaderStream antlrReaderStream) throws IOException {
        super(antlrReaderStream);
    }

    /**
     * nextToken is final, so a subclass cannot return tokens that skip this shift.
     */
    @Override
    public final Token nextToken() {
        Token token = super.nextToken();
        if (AntlrFinalTokens.getFinalAntlrTokens(token))
            return token;
        // shift the type into the Java token range
        token.setType(token.getType() + 22072);

        return token;
    }

    @Override
    public String getLexerType() {
        return JAVA_LEXER;
    }

    @Override
    public final String toString() {
        return JAVA_LEXER + " [line= " + super.getLine() + "offset=" + super.getCharPositionInLine() + "]";
    }

}
