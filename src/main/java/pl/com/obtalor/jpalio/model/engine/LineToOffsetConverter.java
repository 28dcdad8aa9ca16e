/*
 * Maps Groovy AST line and column positions to absolute character offsets in a text, using the
 * start offset of each line recorded at construction. Start offsets subtract one from the column,
 * since columns count from 1, while stop offsets add the last column unchanged.
 */
package pl.com.obtalor.jpalio.model.engine;

import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.codehaus.groovy.ast.ASTNode;

public class LineToOffsetConverter {

    private final Map<Integer, Integer> lineNumberOffsets = new HashMap<Integer, Integer>(300);

    public LineToOffsetConverter(String objectTextContent) {
        String NL = System.getProperty("line.separator");
        Scanner scanner = new Scanner(objectTextContent);
        int lineNumber = 1;
        int lineStartOffset = 0;
        while (scanner.hasNextLine()) {
            lineNumberOffsets.put(lineNumber, lineStartOffset);
            lineNumber++;
            // Uses the actual line ending found in the text after each line.
            int lineEndOffset = lineStartOffset + scanner.nextLine().length();
            int separatorLength = objectTextContent.startsWith("\r\n", lineEndOffset) ? 2
                    : (lineEndOffset < objectTextContent.length() ? 1 : 0);
            lineStartOffset = lineEndOffset + separatorLength;
        }
    }

    public int getAbsoluteStartOffset(ASTNode node) {
        // Gives -1 when the node carries no position. Otherwise the line must be one recorded
        // here.
        if (node.getLineNumber() == -1 || node.getColumnNumber() == -1) {
            return -1;
        }
        return lineNumberOffsets.get(node.getLineNumber()) + node.getColumnNumber() - 1;
    }

    public int getAbsoluteStopOffset(ASTNode node) {
        if (node.getLastLineNumber() == -1 || node.getLastColumnNumber() == -1) {
            return -1;
        }
        return lineNumberOffsets.get(node.getLastLineNumber()) + node.getLastColumnNumber();
    }

    /**
     * @param lineNumber number of a line, first line has a number 1
     * @return an absolute offset of a line start in a character stream
     */
    public int getLineOffset(int lineNumber) {
        // Gives -1 for a line number that was not recorded, which includes 0 and lines past the
        // end.
        int offset = -1;
        Integer lineOffset = lineNumberOffsets.get(lineNumber);
        if (lineOffset != null) {
            offset = lineOffset.intValue();
        }
        return offset;
    }

}
