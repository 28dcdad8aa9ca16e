package pl.com.obtalor.jpalio.grammar;

import org.antlr.runtime.CommonTokenStream;

public class PalioParserForASTAdapter extends PalioParserForAST {

    public static final String PALIO_PARSER_FOR_AST = "palioParserForAST";

    public PalioParserForASTAdapter(CommonTokenStream tokens) {
        super(tokens);
    }

    @Override
    public final String toString() {
        return PALIO_PARSER_FOR_AST + " []";
    }

    /**
     * Returns false if syntax errors have occurred while building abstract syntax tree.
     */
    public boolean isTreeGenerationSuccessful() {
        // ANTLR's recognizer state counts every syntax error reported during parsing, so any
        // single error makes this return false.
        return state.syntaxErrors == 0;
    }

}
