/*
 * Parses short Palio, SQL and Groovy texts with the AST parsers and checks the type of each node
 * by child index, along with whether each parser reports success. Each text is lexed into a
 * CommonTokenStream and parsed with allRules before the resulting tree is walked. Error recovery
 * is covered too: an unclosed Palio call is reported, yet it still yields a call node.
 */
package pl.com.obtalor.jpalio.grammar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.tree.Tree;
import org.junit.jupiter.api.Test;

/**
 * Palio, SQL and Groovy texts parsed into trees of the node types their readers expect; for Palio
 * these are the numbers PalioModelGenerator compares against.
 */
class ForAstGrammarsTest {

    /**
     * Lists the type numbers of a node's direct children in order; grandchildren are not included.
     */
    private static List<Integer> childTypes(Tree node) {
        List<Integer> types = new ArrayList<Integer>();
        for (int i = 0; i < node.getChildCount(); i++) {
            types.add(node.getChild(i).getType());
        }
        return types;
    }

    /**
     * Builds a Palio lexer and parser over the text; the parser pulls tokens from the stream as
     * allRules runs.
     */
    private static PalioParserForASTAdapter palio(String text) throws Exception {
        return new PalioParserForASTAdapter(new CommonTokenStream(new PalioLexerForASTAdapter(text)));
    }

    @Test
    void palioTextBecomesTheModelGeneratorsTree() throws Exception {
        // The text combines markup, a module call with two arguments, a params declaration and a
        // bracketed block holding an assignment, so several node kinds appear in one tree.
        PalioParserForASTAdapter parser = palio("<b>$text.format(1, \"a\")</b>$#params(Long id)$[ @x = 1 + $*page ]");
        Tree tree = (Tree) parser.allRules().getTree();

        assertTrue(parser.isTreeGenerationSuccessful());
        // Top-level children are counted from zero, so the call is the fourth child.
        Tree method = tree.getChild(3);
        assertEquals(List.of(67, 80, 101), childTypes(method));
        assertEquals(68, method.getType());
        assertEquals(List.of(88, 22), childTypes(method.getChild(1)));
        assertEquals(List.of(84, 85, 83, 101), childTypes(tree.getChild(8)));
        Tree superPalio = tree.getChild(9);
        assertEquals(List.of(17, 77, 98), childTypes(superPalio));
        // The assignment is the first child of the block's second child.
        Tree assignment = superPalio.getChild(1).getChild(0);
        assertEquals(23, assignment.getType());
        assertEquals(List.of(59, 93), childTypes(assignment));
        assertEquals(List.of(112, 71), childTypes(assignment.getChild(1)));
    }

    @Test
    void unclosedPalioCallIsReportedAndStillModelled() throws Exception {
        // A brace takes the place of the closing parenthesis, so the call is never closed.
        PalioParserForASTAdapter parser = palio("$text.format(1}");
        Tree method = ((Tree) parser.allRules().getTree()).getChild(0);

        assertFalse(parser.isTreeGenerationSuccessful());
        // Exactly one error is recorded. The tree still holds the call node, and its third child
        // takes the missing parenthesis's place with the text "<missing RPAREN>".
        assertEquals(1, parser.getErrorList().size());
        assertEquals(68, method.getType());
        assertEquals("<missing RPAREN>", method.getChild(2).getText());
    }

    @Test
    void sqlAndGroovyTexts() throws Exception {
        // The parenthesis inside the string literal must not close the call. The string stays a
        // single node inside the parenthesised node, and the trailing "--" comment forms its own
        // top-level node.
        SqlParserForASTAdapter sql = new SqlParserForASTAdapter(new CommonTokenStream(
                new SqlLexerForASTAdapter("select f(a, ')') from t -- c")));
        Tree sqlTree = (Tree) sql.allRules().getTree();
        assertTrue(sql.isTreeGenerationSuccessful());
        assertEquals(SqlParserForAST.PAREN_NODE, sqlTree.getChild(2).getType());
        assertEquals(SqlParserForAST.SQL_STRING_NODE, sqlTree.getChild(2).getChild(3).getType());
        assertEquals(SqlParserForAST.SQL_SINGLE_LINE_COMMENT_NODE, sqlTree.getChild(5).getType());

        // The quoted "(" and the "]" inside a block comment are read as a string and a comment, so
        // no bracket is left unbalanced and parsing succeeds.
        GroovyParserForASTAdapter groovy = new GroovyParserForASTAdapter(new CommonTokenStream(
                new GroovyLexerForASTAdapter("s = \"(\" /* ] */")));
        Tree groovyTree = (Tree) groovy.allRules().getTree();
        assertTrue(groovy.isTreeGenerationSuccessful());
        assertEquals(List.of(GroovyParserForAST.LETTER, GroovyParserForAST.EQ, GroovyParserForAST.DOUBLE_QUOTE_STRING_NODE,
                GroovyParserForAST.GROOVY_MULTILINE_COMMENT_NODE, GroovyParserForAST.EOF), childTypes(groovyTree));

        // Here "]" meets a "(" it does not match, so the parser reports failure.
        GroovyParserForASTAdapter unbalanced = new GroovyParserForASTAdapter(new CommonTokenStream(
                new GroovyLexerForASTAdapter("f(]")));
        unbalanced.allRules();
        assertFalse(unbalanced.isTreeGenerationSuccessful());
    }

    @Test
    void mismatchedSetWithoutExpectedSetGetsAMessage() throws Exception {
        // generated parsers raise this exception without the expected set
        MismatchedSetException e = new MismatchedSetException(null,
                new CommonTokenStream(new PalioLexerForASTAdapter("$text.format(1)")));
        // Even with no expected set, the resolver builds a message that begins with "Unexpected ".
        assertTrue(PalioRecognitionExceptionResolver.getExceptionMessage(e).startsWith("Unexpected "));
    }
}
