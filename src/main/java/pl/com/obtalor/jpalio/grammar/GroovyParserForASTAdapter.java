package pl.com.obtalor.jpalio.grammar;

import org.antlr.runtime.CommonTokenStream;

/**
  * 
  * Adapter class for grammar groovyParserForAST.
  *
  */
public class GroovyParserForASTAdapter extends GroovyParserForAST {
	
	/**
	 * Name under which this grammar is identified; the value matches the string returned by
	 * toString.
	 */
	public static final String GROOVY_PARSER_FOR_AST	= "groovyParserForAST";
	
	public GroovyParserForASTAdapter(CommonTokenStream stream) {
		super(stream);
	}
	
	@Override
	public final String toString() {
        return "groovyParserForAST []";
    }
	
	/**
	 * Method returns true if tree for parsed String was generated successfully
	 * 
	 * @return <code>true</code> when tree was generated without syntax errors,<br/>
     *         <code>false</code> otherwise
	 */
	public boolean isTreeGenerationSuccessful() {
		// Reads the error count kept in the recognizer state, so the result is only meaningful
		// after a parse rule has run on the stream.
		return state.syntaxErrors == 0;
	}
	
}
