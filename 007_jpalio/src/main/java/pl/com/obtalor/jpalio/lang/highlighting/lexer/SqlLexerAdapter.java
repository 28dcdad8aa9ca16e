/*
 * Wraps the generated SqlLexer so that each token it returns, unless
 * AntlrFinalTokens.getFinalAntlrTokens accepts it, has its type raised by 42132. Raw type 31, for
 * example, becomes 42163. BlockTokenizer feeds it a lower-cased copy of the text, so the lexer
 * reads that copy rather than the caller's characters.
 */
package pl.com.obtalor.jpalio.lang.highlighting.lexer;

import java.io.IOException;
import java.io.InputStream;

import org.antlr.runtime.ANTLRInputStream;
import org.antlr.runtime.ANTLRReaderStream;
import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.Token;

public class SqlLexerAdapter extends SqlLexer implements LexerAdapter
{
  public static final String SQL_LEXER = "sqlLexer";

  public SqlLexerAdapter()
  {
    super();
  }

  public SqlLexerAdapter(String input) throws IOException
  {
    super(new ANTLRStringStream(input));
  }

  public SqlLexerAdapter(InputStream inputStream) throws IOException
  {
    super(new ANTLRInputStream(inputStream));
  }

  public SqlLexerAdapter(ANTLRReaderStream antlrReaderStream) throws IOException
  {
    super(antlrReaderStream);
  }

  @Override
  public final Token nextToken()
  {
    Token token = super.nextToken();

    if (AntlrFinalTokens.getFinalAntlrTokens(token)) return token;
    // shift the type into the SQL token range
    token.setType(token.getType() + 42132);

    return token;
  }

  @Override
  public String getLexerType()
  {
    return SQL_LEXER;
  }

  @Override
  public final String toString()
  {
    // Reports the base lexer's current line and column, for example sqlLexer [line= 2offset=5].
    return SQL_LEXER + " [line= " + super.getLine() + "offset=" + super.getCharPositionInLine() + "]";
  }
}
