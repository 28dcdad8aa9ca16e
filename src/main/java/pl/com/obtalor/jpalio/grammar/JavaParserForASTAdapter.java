/*
 * Builds the generated Java parser over a token stream and reports parse success.
 */
package pl.com.obtalor.jpalio.grammar;

import org.antlr.runtime.CommonTokenStream;

/**
 * Adapter over the generated ANTLR parser
 * 
 */
public class JavaParserForASTAdapter extends JavaParserForAST {

	public static final String JAVA_PARSER_FOR_AST = "javaParserForAST";

	public JavaParserForASTAdapter(CommonTokenStream tokens) {
		super(tokens);
	}

	@Override
	public final String toString() {
		return "javaParserForAST []";
	}
	
	/**
	 * True only while the recognizer state has counted zero syntax errors, so call it after
	 * parsing.
	 */
	public boolean isTreeGenerationSuccessful(){
		return state.syntaxErrors == 0;
	}

}
