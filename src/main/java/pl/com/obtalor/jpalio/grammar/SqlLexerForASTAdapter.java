/*
 * Wraps the generated SQL lexer with constructors that turn a String, an InputStream or an
 * ANTLRReaderStream into its character input, plus a toString that reports the current position.
 */
package pl.com.obtalor.jpalio.grammar;

import java.io.IOException;
import java.io.InputStream;

import org.antlr.runtime.ANTLRInputStream;
import org.antlr.runtime.ANTLRReaderStream;
import org.antlr.runtime.ANTLRStringStream;

/**
  * 
  * Adapter class for grammar sqlLexerForAST.
  *
  */
public class SqlLexerForASTAdapter extends SqlLexerForAST {
	
	public static final String SQL_LEXER_FOR_AST	= "sqlLexerForAST";
	
	public SqlLexerForASTAdapter() { 
		
	}
	
    public SqlLexerForASTAdapter(String input) throws IOException {
		super(new ANTLRStringStream(input));
	}
	
	public SqlLexerForASTAdapter(InputStream is) throws IOException {
		super(new ANTLRInputStream(is));
	}
	
    public SqlLexerForASTAdapter(ANTLRReaderStream antlrReaderStream) throws IOException {
		super(antlrReaderStream);
	}
	
	@Override
	public final String toString() {
        return "sqlLexerForAST [line= " + super.getLine() + "offset=" + super.getCharPositionInLine() + "]";
    }
	
}
