/*
 * Wraps the generated SuperPalioLexer so that each token it returns, unless
 * AntlrFinalTokens.getFinalAntlrTokens accepts it, has its type raised by 28090. Raw type 35, for
 * example, becomes 28125, the type BlockTokenizer.tokenizeSuperPalioBlock splits. getLexerType
 * returns the name constant superJPalioLexer. The no-argument constructor supplies no input.
 */
package pl.com.obtalor.jpalio.lang.highlighting.lexer;

import java.io.IOException;
import java.io.InputStream;

import org.antlr.runtime.ANTLRInputStream;
import org.antlr.runtime.ANTLRReaderStream;
import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.Token;

public class SuperPalioLexerAdapter extends SuperPalioLexer implements LexerAdapter
{
  public static final String SUPER_JPALIO_LEXER = "superJPalioLexer";

  public SuperPalioLexerAdapter()
  {
  }

  public SuperPalioLexerAdapter(String input) throws IOException
  {
    super(new ANTLRStringStream(input));
  }

  public SuperPalioLexerAdapter(InputStream input) throws IOException
  {
    super(new ANTLRInputStream(input));
  }

  public SuperPalioLexerAdapter(ANTLRReaderStream antlrReaderStream) throws IOException
  {
    super(antlrReaderStream);
  }

  @Override
  public final Token nextToken()
  {
    // The shift mutates the token the base lexer returned rather than copying it.
    Token token = super.nextToken();

    if (AntlrFinalTokens.getFinalAntlrTokens(token)) return token;
    // shift the type into the super Palio token range
    token.setType(token.getType() + 28090);

    return token;
  }

  @Override
  public String getLexerType()
  {
    return SUPER_JPALIO_LEXER;
  }

  @Override
  public final String toString()
  {
    return SUPER_JPALIO_LEXER + " [line= " + super.getLine() + "offset=" + super.getCharPositionInLine() + "]";
  }

}
