/*
 * Common view of the per-language lexer adapters: a token source plus a name.
 */
package pl.com.obtalor.jpalio.lang.highlighting.lexer;

import org.antlr.runtime.Token;

public interface LexerAdapter {

    public Token nextToken();

    public String getLexerType();

    @Override
    public String toString();
}
