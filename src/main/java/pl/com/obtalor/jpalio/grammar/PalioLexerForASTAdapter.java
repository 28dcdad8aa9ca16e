/*
 * Wraps the generated Palio lexer so it can be built from a string, a byte stream or a reader
 * stream, and names it together with its current position in toString.
 */
package pl.com.obtalor.jpalio.grammar;

import java.io.IOException;
import java.io.InputStream;

import org.antlr.runtime.ANTLRInputStream;
import org.antlr.runtime.ANTLRReaderStream;
import org.antlr.runtime.ANTLRStringStream;

public class PalioLexerForASTAdapter extends PalioLexerForAST {

  public static final String PALIO_LEXER_FOR_AST = "palioLexerForAST";

  /**
   * Sets no character stream, so input must be supplied before tokens are requested.
   */
  public PalioLexerForASTAdapter() {
  }

  public PalioLexerForASTAdapter(String lexer) throws IOException {
    super(new ANTLRStringStream(lexer));
  }

  public PalioLexerForASTAdapter(InputStream lexer) throws IOException {
    super(new ANTLRInputStream(lexer));
  }

  public PalioLexerForASTAdapter(ANTLRReaderStream lexer) throws IOException {
    super(lexer);
  }

  @Override
  public final String toString() {
    return PALIO_LEXER_FOR_AST + " [line= " + super.getLine() + "offset=" + super.getCharPositionInLine() + "]";
  }
}
