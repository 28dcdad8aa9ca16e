/*
 * Auto-indents lines of a Swing Document by copying the leading spaces and tabs of the nearest
 * line above that has a non-blank character. IndentationManager calls indentNewLine after its
 * wrapped Enter action, which inserts that whitespace at the offset. indentLine first strips the
 * line's own leading whitespace, then inserts the copied run at the line start. Both return the
 * adjusted caret offset.
 */
package torn.editor.indent;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Segment;

import torn.editor.common.SegmentCache;

public class SimpleIndentEngine extends IndentEngine {

	public int indentLine(Document doc, int offset) {
		int newCaretPosition = offset;
		try {
			Element map = doc.getDefaultRootElement();
			int lineIndex = map.getElementIndex(offset);
			// The first line has no line above to copy from, so it is left unchanged.
			if (lineIndex == 0) {
				// first line
				return offset;
			}
			Element line = map.getElement(lineIndex);
			int lineStart = line.getStartOffset();
			// strip the current leading whitespace
			int leadingWhitespace = getLeadingSpaceCount(doc, line);
			if (leadingWhitespace > 0) {
				doc.remove(lineStart, leadingWhitespace);
				// The caret moves back by the removed count but never before lineStart; e.g.
				// lineStart 10, caret 12, 4 removed gives 10.
				newCaretPosition = Math.max(lineStart, newCaretPosition - leadingWhitespace);
			}
			// now we got usable whitespace
			String idealWhitespace = getLeadingSpaceInPrecedingNonEmptyLine(doc, newCaretPosition);
			if (idealWhitespace != null && idealWhitespace.length() > 0) {
				doc.insertString(lineStart, idealWhitespace, null);
				newCaretPosition += idealWhitespace.length();
			}
			return newCaretPosition;
		} catch (BadLocationException ble) {
			// this shall never happen
		}
		return newCaretPosition;
	}

	public int indentNewLine(Document doc, int offset) {
		try {
			int newCaretPosition = offset;
			String idealWhitespace = getLeadingSpaceInPrecedingNonEmptyLine(doc, offset);
			// A preceding line without indentation yields "" and ends the search, so nothing is
			// inserted.
			if (idealWhitespace != null && idealWhitespace.length() > 0) {
				doc.insertString(offset, idealWhitespace, null);
				newCaretPosition += idealWhitespace.length();
			}
			return newCaretPosition;
		} catch (BadLocationException ble) {
			// this shall never happen
		}
		return offset;
	}

	private static String getLeadingSpaceInPrecedingNonEmptyLine(
		Document doc,
		int offset
	) {
		Element map = doc.getDefaultRootElement();
		int lineIndex = map.getElementIndex(offset);
		// Walks upward from the line just above; whitespace-only lines give null and are skipped.
		for (int i = lineIndex - 1; i >= 0; i -= 1) {
			Element l = map.getElement(i);
			String idealWhitespace = getLeadingSpace(doc, l);
			if (idealWhitespace != null) {
				return idealWhitespace;
			}
		}
		return null;
	}

	private static int getLeadingSpaceCount(final Document doc, final Element line) {
		Segment segment = SegmentCache.getSegment();
		try {
			int lineStart = line.getStartOffset();
			// The span includes the line's newline, so counting stops there; a line of three
			// spaces gives 3.
			doc.getText(lineStart, line.getEndOffset() - lineStart, segment);
			for (int i = 0; i < segment.count; i += 1) {
				char c = segment.array[segment.offset + i];
				if (c != ' ' && c != '\t') {
					return i;
				}
			}
			return segment.count;
		} catch (BadLocationException ble) {
			return 0;
		} finally {
			SegmentCache.releaseSegment(segment);
		}
	}

	// returns null if the line contains only whitespace,
	// otherwise returns string which contains only leading whitespace
	private static String getLeadingSpace(final Document doc, final Element line) {
		Segment segment = SegmentCache.getSegment();
		try {
			int lineStart = line.getStartOffset();
			doc.getText(lineStart, line.getEndOffset() - lineStart, segment);
			for (int i = 0; i < segment.count; i += 1) {
				char c = segment.array[segment.offset + i];
				// Reaching the newline before any other character marks the line as
				// whitespace-only.
				if (c == '\n') {
					return null;
				}
				if (c != ' ' && c != '\t') {
					// Shrinking count makes toString return only the leading run, e.g. "\t  x"
					// gives "\t  ".
					segment.count = i;
					break;
				}
			}
			return segment.toString();
		} catch (BadLocationException ble) {
			return null;
		} finally {
			SegmentCache.releaseSegment(segment);
		}
	}
}
