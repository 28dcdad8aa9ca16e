/*
 * Maps a Palio operator node of an ANTLR tree to the source offsets where the operator expression
 * starts and stops. Each of the two static methods reads the node's token type and picks which
 * token in the subtree supplies the offset. That token can be the node's own token, its first or
 * last child, or a token deeper down. The chosen token is converted to an offset by OffsetFixer.
 * No state is shared, and token types that are not listed give -1.
 */
package solvitix.model.palio.generator;

import solvitix.model.engine.OffsetFixer;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.Token;
import org.antlr.runtime.tree.CommonTree;

public class SuperPalioANTLRTreeAnalyzer {

	// The numbers below are token types of the generated Palio parser.
	public static int findOperatorStartOffset(CommonTree node) {
		int startOffset;
		Token firstToken = node.getToken();
		if (firstToken.getType() == 7) {
			// For types 7 and 81 the start comes from the first child's token, so the node must
			// have at least one child.
			startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
		} else if (firstToken.getType() == 81) {
			startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0)).getToken());
		} else if (firstToken.getType() == 8) {
			// Type 8 descends three levels through first children; each of those levels must exist
			// for the chained getChild calls to reach a token.
			startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0).getChild(0)
					.getChild(0)).getToken());
		} else if (firstToken.getType() == 30) {
			// Types 30 and 26 take the first grandchild along the first-child path, two levels
			// down.
			startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0).getChild(0))
					.getToken());
		} else if (firstToken.getType() == 76) {
			// Type 76 starts at the operator token itself rather than at any child.
			startOffset = OffsetFixer.getStartOffset((CommonToken) node.getToken());
		} else if (firstToken.getType() == 26) {
			startOffset = OffsetFixer.getStartOffset((CommonToken) ((CommonTree) node.getChild(0).getChild(0))
					.getToken());
		} else {
			// -1 marks a token type this method does not map; callers receive it instead of an
			// offset.
			startOffset = -1;
		}
		return startOffset;
	}

	public static int findOperatorStopOffset(CommonTree node) {
		int stopOffset;
		Token lastToken = node.getToken();
		if (lastToken.getType() == 32) {
			// Index of the last child: for a node with three children this is 2, so the stop
			// offset is the end of the third child's token.
			int lastTokenIndex = node.getChildCount() - 1;
			stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex))
					.getToken());
		} else if (lastToken.getType() == 31) {
			int lastTokenIndex = node.getChildCount() - 1;
			stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex))
					.getToken());
		} else if (lastToken.getType() == 66) {
			// Types 66, 72, 77 and 81 end at the node's own token, not at a child.
			stopOffset = OffsetFixer.getStopOffset((CommonToken) node.getToken());
		} else if (lastToken.getType() == 34) {
			int lastTokenIndex = node.getChildCount() - 1;
			stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex))
					.getToken());
		} else if (lastToken.getType() == 72) {
			stopOffset = OffsetFixer.getStopOffset((CommonToken) node.getToken());
		} else if (lastToken.getType() == 33) {
			int lastTokenIndex = node.getChildCount() - 1;
			stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex))
					.getToken());
		} else if (lastToken.getType() == 28) {
			int lastTokenIndex = node.getChildCount() - 1;
			stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex))
					.getToken());
		} else if (lastToken.getType() == 29) {
			// Types 29 and 27 look inside the second child and take that child's last child, e.g.
			// a second child with four children gives index 3.
			int lastTokenIndex = node.getChild(1).getChildCount() - 1;
			stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(1).getChild(
					lastTokenIndex)).getToken());
		} else if (lastToken.getType() == 77) {
			stopOffset = OffsetFixer.getStopOffset((CommonToken) node.getToken());
		} else if (lastToken.getType() == 27) {
			int lastTokenIndex = node.getChild(1).getChildCount() - 1;
			stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(1).getChild(
					lastTokenIndex)).getToken());
		} else if (lastToken.getType() == 26) {
			int lastTokenIndex = node.getChildCount() - 1;
			stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex))
					.getToken());
		} else if (lastToken.getType() == 76) {
			int lastTokenIndex = node.getChildCount() - 1;
			stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex))
					.getToken());
		} else if (lastToken.getType() == 8) {
			int lastTokenIndex = node.getChildCount() - 1;
			stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex))
					.getToken());
		} else if (lastToken.getType() == 7) {
			int lastTokenIndex = node.getChildCount() - 1;
			stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex))
					.getToken());
		} else if (lastToken.getType() == 30) {
			int lastTokenIndex = node.getChildCount() - 1;
			stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex))
					.getToken());
		} else if (lastToken.getType() == 81) {
			stopOffset = OffsetFixer.getStopOffset((CommonToken) node.getToken());
		} else if (lastToken.getType() == 35) {
			assert false : "never tested situation!";
			// Type 35 also yields -1, the same as an unmapped type.
			stopOffset = -1;
		} else if (lastToken.getType() == 13) {
			int lastTokenIndex = node.getChildCount() - 1;
			stopOffset = OffsetFixer.getStopOffset((CommonToken) ((CommonTree) node.getChild(lastTokenIndex))
					.getToken());
		} else {
			stopOffset = -1;
		}
		return stopOffset;
	}
}
