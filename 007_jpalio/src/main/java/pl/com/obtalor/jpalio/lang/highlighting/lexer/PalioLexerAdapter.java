/*
 * Wraps the generated PalioLexer so that each token it returns, unless
 * AntlrFinalTokens.getFinalAntlrTokens accepts it, has its type raised by 8030. Raw type 15, for
 * example, becomes 8045, which BlockTokenizer.tokenizePalioBlock splits in two. The no-argument
 * constructor supplies no input, and a char stream is set later.
 */
package pl.com.obtalor.jpalio.lang.highlighting.lexer;

import java.io.IOException;
import java.io.InputStream;

import org.antlr.runtime.ANTLRInputStream;
import org.antlr.runtime.ANTLRReaderStream;
import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.Token;

public class PalioLexerAdapter extends PalioLexer implements LexerAdapter
{
  public static final String PALIO_LEXER = "palioLexer";

  public PalioLexerAdapter()
  {
  }

  public PalioLexerAdapter(String input) throws IOException
  {
    super(new ANTLRStringStream(input));
  }

  public PalioLexerAdapter(InputStream inputStream) throws IOException
  {
    super(new ANTLRInputStream(inputStream));
  }

  public PalioLexerAdapter(ANTLRReaderStream antlrReaderStream) throws IOException
  {
    super(antlrReaderStream);
  }

  @Override
  public final Token nextToken()
  {
    Token token = super.nextToken();
    // Tokens accepted by the check keep their raw type and are returned unchanged.
    if (AntlrFinalTokens.getFinalAntlrTokens(token)) return token;
    // shift the type into the Palio token range
    token.setType(token.getType() + 8030);

    return token;
  }

  @Override
  public String getLexerType()
  {
    return PALIO_LEXER;
  }

  @Override
  public final String toString()
  {
    return PALIO_LEXER + " [line= " + super.getLine() + "offset=" + super.getCharPositionInLine() + "]";
  }

}
