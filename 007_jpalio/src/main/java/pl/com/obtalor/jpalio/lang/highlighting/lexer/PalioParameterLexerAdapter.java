/*
 * Wraps the generated PalioParameterLexer so that each token it returns, unless
 * AntlrFinalTokens.getFinalAntlrTokens accepts it, has its type raised by 26084. Raw type 4, for
 * example, becomes 26088. The no-argument constructor supplies no input, and
 * BlockTokenizer.tokenizePalioParameterBlock reuses one instance, setting a new char stream for
 * each block.
 */
package pl.com.obtalor.jpalio.lang.highlighting.lexer;

import java.io.IOException;
import java.io.InputStream;

import org.antlr.runtime.ANTLRInputStream;
import org.antlr.runtime.ANTLRReaderStream;
import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.Token;

public class PalioParameterLexerAdapter extends PalioParameterLexer implements LexerAdapter
{
  public static final String PARAMETER_LEXER = "parameterLexer";

  public PalioParameterLexerAdapter()
  {
  }

  public PalioParameterLexerAdapter(String input) throws IOException
  {
    super(new ANTLRStringStream(input));
  }

  public PalioParameterLexerAdapter(InputStream inputStream) throws IOException
  {
    super(new ANTLRInputStream(inputStream));
  }

  public PalioParameterLexerAdapter(ANTLRReaderStream antlrReaderStream) throws IOException
  {
    super(antlrReaderStream);
  }

  @Override
  public final Token nextToken()
  {
    // nextToken is final, so subclasses cannot hand out unshifted tokens, and the shift mutates
    // the token the base lexer returned.
    Token token = super.nextToken();

    if (AntlrFinalTokens.getFinalAntlrTokens(token)) return token;
    // shift the type into the Palio parameter token range
    token.setType(token.getType() + 26084);

    return token;
  }

  @Override
  public String getLexerType()
  {
    return PARAMETER_LEXER;
  }

  @Override
  public final String toString()
  {
    return PARAMETER_LEXER + " [line= " + super.getLine() + "offset=" + super.getCharPositionInLine() + "]";
  }
}
