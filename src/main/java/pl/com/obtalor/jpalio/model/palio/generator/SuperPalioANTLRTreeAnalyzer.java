/*
 * Computes the source offsets where a parsed variable or call expression begins and ends, by
 * walking the ANTLR tree node produced by the Palio parser. Each method reads the type of the
 * node's own token, picks a fixed path down to the leaf token that bounds the expression, and
 * passes that token to OffsetFixer. Node types not listed in either method yield -1. The two
 * methods are independent and hold no state, so they can be called in any order.
 */
package pl.com.obtalor.jpalio.model.palio.generator;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.Token;
import org.antlr.runtime.tree.CommonTree;

import pl.com.obtalor.jpalio.grammar.PalioParserForAST;
import pl.com.obtalor.jpalio.model.engine.OffsetFixer;

/**
 * Static-only utility; every token is cast to CommonToken, so the tree must hold CommonToken
 * instances or a ClassCastException is thrown.
 */
public final class SuperPalioANTLRTreeAnalyzer {
    /**
     * Private constructor so the class is never instantiated.
     */
    private SuperPalioANTLRTreeAnalyzer() {
    }

    /**
     * Returns the start offset of the first token of the expression, or -1 for node types other
     * than the six variable forms handled here.
     */
    public static int findOperatorStartOffset(final CommonTree operatorNode) {
        final Token firstToken = operatorNode.getToken();
        final int startOffset;
        // Global variable nodes keep their name token as the first child, one level down.
        if (firstToken.getType() == PalioParserForAST.SUPER_PALIO_GLOBAL_VARIABLE_NODE) {
            startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) operatorNode.getChild(0)).getToken());
        } else if (firstToken.getType() == PalioParserForAST.PALIO_GLOBAL_VARIABLE_WITH_DOLLAR) {
            startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) operatorNode.getChild(0)).getToken());
        } else if (firstToken.getType() == PalioParserForAST.SUPER_PALIO_GLOBAL_VARIABLE_ARRAY_NODE) {
            // The global array form nests its name three levels deep, so the path is child 0 of
            // child 0 of child 0.
            startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) operatorNode.getChild(0).getChild(0).getChild(0)).getToken());
        } else if (firstToken.getType() == PalioParserForAST.PALIO_GLOBAL_VARIABLE_WITH_DOLLAR_ARRAY_NODE) {
            startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) operatorNode.getChild(0).getChild(0)).getToken());
        } else if (firstToken.getType() == PalioParserForAST.PALIO_LOCAL_VARIABLE_WITHOUT_DOLLAR) {
            // A local variable without dollar is a leaf, so its own token is the start.
            startOffset = OffsetFixer.getStartOffset((CommonToken) operatorNode.getToken());
        } else if (firstToken.getType() == PalioParserForAST.PALIO_LOCAL_VARIABLE_WITHOUT_DOLLAR_ARRAY_NODE) {
            startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) operatorNode.getChild(0).getChild(0)).getToken());
        } else {
            // -1 means "unknown start"; callers must check for it before using the value as an
            // offset.
            startOffset = -1;
        }
        return startOffset;
    }

    /**
     * Returns the stop offset of the last token of the expression, or -1 when the node type is
     * unhandled or is a simple parameter.
     */
    public static int findOperatorStopOffset(final CommonTree operatorNode) {
        final Token lastToken = operatorNode.getToken();
        final int stopOffset;
        if (lastToken.getType() == PalioParserForAST.PALIO_METHOD_NODE) {
            // Most composite nodes end at their last child: with children [a, b, c] the index is 3
            // - 1 = 2 and the stop offset of c is used. These branches expect at least one child.
            final int lastTokenIndex = operatorNode.getChildCount() - 1;
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) operatorNode.getChild(lastTokenIndex)).getToken());
        } else if (lastToken.getType() == PalioParserForAST.PALIO_OPERATOR_NODE) {
            final int lastTokenIndex = operatorNode.getChildCount() - 1;
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) operatorNode.getChild(lastTokenIndex)).getToken());
        } else if (lastToken.getType() == PalioParserForAST.PALIO_OBJECT_CODE) {
            // Object code, object id and plain variables with a dollar are leaves, so the node's
            // own token gives the end.
            stopOffset = OffsetFixer.getStopOffset((CommonToken) operatorNode.getToken());
        } else if (lastToken.getType() == PalioParserForAST.PALIO_OBJECT_CODE_WITH_PARAMETERS_NODE) {
            final int lastTokenIndex = operatorNode.getChildCount() - 1;
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) operatorNode.getChild(lastTokenIndex)).getToken());
        } else if (lastToken.getType() == PalioParserForAST.PALIO_OBJECT_ID) {
            stopOffset = OffsetFixer.getStopOffset((CommonToken) operatorNode.getToken());
        } else if (lastToken.getType() == PalioParserForAST.PALIO_OBJECT_ID_WITH_PARAMETERS_NODE) {
            final int lastTokenIndex = operatorNode.getChildCount() - 1;
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) operatorNode.getChild(lastTokenIndex)).getToken());
        } else if (lastToken.getType() == PalioParserForAST.PALIO_LOCAL_VARIABLE_WITH_DOLLAR_ARRAY_NODE) {
            final int lastTokenIndex = operatorNode.getChildCount() - 1;
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) operatorNode.getChild(lastTokenIndex)).getToken());
        } else if (lastToken.getType() == PalioParserForAST.PALIO_LOCAL_VARIABLE_WITH_DOLLAR_METHOD_NODE) {
            // For method calls on local variables the end is the last child of the second child
            // (index 1), so the node must have at least two children and that child at least one.
            final int lastTokenIndex = operatorNode.getChild(1).getChildCount() - 1;
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) operatorNode.getChild(1).getChild(lastTokenIndex)).getToken());
        } else if (lastToken.getType() == PalioParserForAST.PALIO_LOCAL_VARIABLE_WITH_DOLLAR) {
            stopOffset = OffsetFixer.getStopOffset((CommonToken) operatorNode.getToken());
        } else if (lastToken.getType() == PalioParserForAST.PALIO_LOCAL_VARIABLE_WITHOUT_DOLLAR_METHOD_NODE) {
            final int lastTokenIndex = operatorNode.getChild(1).getChildCount() - 1;
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) operatorNode.getChild(1).getChild(lastTokenIndex)).getToken());
        } else if (lastToken.getType() == PalioParserForAST.PALIO_LOCAL_VARIABLE_WITHOUT_DOLLAR_ARRAY_NODE) {
            final int lastTokenIndex = operatorNode.getChildCount() - 1;
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) operatorNode.getChild(lastTokenIndex)).getToken());
        } else if (lastToken.getType() == PalioParserForAST.PALIO_LOCAL_VARIABLE_WITHOUT_DOLLAR) {
            final int lastTokenIndex = operatorNode.getChildCount() - 1;
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) operatorNode.getChild(lastTokenIndex)).getToken());
        } else if (lastToken.getType() == PalioParserForAST.SUPER_PALIO_GLOBAL_VARIABLE_ARRAY_NODE) {
            final int lastTokenIndex = operatorNode.getChildCount() - 1;
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) operatorNode.getChild(lastTokenIndex)).getToken());
        } else if (lastToken.getType() == PalioParserForAST.SUPER_PALIO_GLOBAL_VARIABLE_NODE) {
            final int lastTokenIndex = operatorNode.getChildCount() - 1;
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) operatorNode.getChild(lastTokenIndex)).getToken());
        } else if (lastToken.getType() == PalioParserForAST.PALIO_GLOBAL_VARIABLE_WITH_DOLLAR_ARRAY_NODE) {
            final int lastTokenIndex = operatorNode.getChildCount() - 1;
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) operatorNode.getChild(lastTokenIndex)).getToken());
        } else if (lastToken.getType() == PalioParserForAST.PALIO_GLOBAL_VARIABLE_WITH_DOLLAR) {
            stopOffset = OffsetFixer.getStopOffset((CommonToken) operatorNode.getToken());
        } else if (lastToken.getType() == PalioParserForAST.SIMPLE_PARAMETER_NODE) {
            // Simple parameters are given no stop offset and are treated like an unknown type.
            stopOffset = -1;
        } else if (lastToken.getType() == PalioParserForAST.DOUBLE_QUOTE_STRING_NODE) {
            final int lastTokenIndex = operatorNode.getChildCount() - 1;
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) operatorNode.getChild(lastTokenIndex)).getToken());
        } else {
            // Unhandled node types also report -1; callers must check for it.
            stopOffset = -1;
        }
        return stopOffset;
    }
}
