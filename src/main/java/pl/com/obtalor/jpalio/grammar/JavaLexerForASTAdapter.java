/*
 * Lets the generated Java lexer be built from a string, a byte stream or an ANTLR reader stream,
 * and reports its position in toString.
 */
package pl.com.obtalor.jpalio.grammar;

import java.io.IOException;
import java.io.InputStream;

import org.antlr.runtime.ANTLRInputStream;
import org.antlr.runtime.ANTLRReaderStream;
import org.antlr.runtime.ANTLRStringStream;

/**
 * Adapter over the generated ANTLR lexer
 * 
 */
public class JavaLexerForASTAdapter extends JavaLexerForAST {

	public static final String JAVA_LEXER_FOR_AST = "javaLexerForAST";

	public JavaLexerForASTAdapter() {
	}

	public JavaLexerForASTAdapter(String input) throws IOException {
		super(new ANTLRStringStream(input));
	}

	public JavaLexerForASTAdapter(InputStream inputStream) throws IOException {
		super(new ANTLRInputStream(inputStream));
	}

	public JavaLexerForASTAdapter(ANTLRReaderStream antlrReaderStream)
			throws IOException {
		super(antlrReaderStream);
	}

	@Override
	public final String toString() {
		return "javaLexerForAST [line= " + super.getLine() + "offset="
				+ super.getCharPositionInLine() + "]";
	}

}
