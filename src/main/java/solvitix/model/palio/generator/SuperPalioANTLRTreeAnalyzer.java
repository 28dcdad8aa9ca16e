/*
 * Computes the source span of an operator expression in an ANTLR tree, choosing from the node's
 * token type which token marks each end. Start offsets come from the node's own token or a
 * leftmost descendant, stop offsets from the node's own token, its last child, or the last child
 * of its second child. Both lookups go through OffsetFixer, so a stop is one past the last
 * character (a token whose stop index is 14 gives 15), and unknown types yield
 * OffsetFixer.INCORRECT_OFFSET.
 */
package solvitix.model.palio.generator;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.Token;
import org.antlr.runtime.tree.CommonTree;

public class SuperPalioANTLRTreeAnalyzer {

    public static int findOperatorStartOffset(CommonTree node) {
        final int startOffset;
        Token firstToken = node.getToken();
        // These two types start at the token of the node's first child.
        if(firstToken.getType() == 7) {
            startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        } else if(firstToken.getType() == 81) {
            startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
        } else if(firstToken.getType() == 8) {
            // Descends three levels along first children to reach the leftmost token.
            startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0).getChild(0).getChild(0)).getToken());
        } else if(firstToken.getType() == 30) {
            // Two levels down along first children.
            startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0).getChild(0)).getToken());
	    } else if(firstToken.getType() == 76) {
	        // The node's own token opens the expression here, while the stop lookup for this type
	        // reads its last child.
	        startOffset = OffsetFixer.getStartOffset((CommonToken) node.getToken());
	    } else if(firstToken.getType() == 26) {
            startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0).getChild(0)).getToken());
        } else {
            // Any other type yields -1, which callers must treat as no offset.
            startOffset = OffsetFixer.INCORRECT_OFFSET;
        }
        return startOffset;
    }

    /**
     * Each branch tests a distinct type, so their order does not change the result.
     */
    public static int findOperatorStopOffset(CommonTree node) {
        final int stopOffset;
        Token lastToken = node.getToken();

        if(lastToken.getType() == 32) {
            // The expression ends with its last child, whose token stop index plus one is the
            // result.
            int lastTokenIndex = node.getChildCount() - 1;
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
        } else if(lastToken.getType() == 31) {
            int lastTokenIndex = node.getChildCount() - 1;
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
        } else if(lastToken.getType() == 66) {
            // For this type, and the others that read node.getToken, the node's own token ends the
            // expression.
            stopOffset = OffsetFixer.getStopOffset((CommonToken) node.getToken());
        } else if(lastToken.getType() == 34) {
            int lastTokenIndex = node.getChildCount() - 1;
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
        } else if(lastToken.getType() == 72) {
            stopOffset = OffsetFixer.getStopOffset((CommonToken) node.getToken());
        } else if(lastToken.getType() == 33) {
            int lastTokenIndex = node.getChildCount() - 1;
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
        } else if(lastToken.getType() == 28) {
            int lastTokenIndex = node.getChildCount() - 1;
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
        } else if(lastToken.getType() == 29) {
            // Here the end lies inside the second child: the last of its children supplies the
            // token.
            int lastTokenIndex = node.getChild(1).getChildCount() - 1;
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(1).getChild(lastTokenIndex)).getToken());
        } else if(lastToken.getType() == 77) {
            stopOffset = OffsetFixer.getStopOffset((CommonToken) node.getToken());
        } else if(lastToken.getType() == 27) {
            int lastTokenIndex = node.getChild(1).getChildCount() - 1;
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(1).getChild(lastTokenIndex)).getToken());
        } else if(lastToken.getType() == 26) {
            int lastTokenIndex = node.getChildCount() - 1;
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
        } else if(lastToken.getType() == 76) {
            int lastTokenIndex = node.getChildCount() - 1;
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
        } else if(lastToken.getType() == 8) {
            int lastTokenIndex = node.getChildCount() - 1;
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
        } else if(lastToken.getType() == 7) {
            int lastTokenIndex = node.getChildCount() - 1;
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
        } else if(lastToken.getType() == 30) {
            int lastTokenIndex = node.getChildCount() - 1;
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());
        } else if(lastToken.getType() == 81) {
            // Paired with the start lookup, a node of this type spans from its first child's start
            // to the end of its own token.
            stopOffset = OffsetFixer.getStopOffset((CommonToken) node.getToken());
        } else if(lastToken.getType() == 35) {
        	assert false : "never tested situation!";
            stopOffset = OffsetFixer.INCORRECT_OFFSET;
        } else if(lastToken.getType() == 13) {
            int lastTokenIndex = node.getChildCount() - 1;
            stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex)).getToken());

        } else {
            // Unlisted types give INCORRECT_OFFSET, so a new node type needs a branch here and in
            // findOperatorStartOffset.
            stopOffset = OffsetFixer.INCORRECT_OFFSET;
        }
        return stopOffset;
    }
}
