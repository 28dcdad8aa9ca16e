package torn.editor.transform;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Segment;

import torn.editor.common.Fragment;
import torn.editor.common.SegmentCache;

/**
 * An abstract {@link TextTransform} implementation for
 * transformations in which every character is transformed
 * independently of the other ones and the result is
 * inserted all at once.
 */
public abstract class SimpleTextTransform implements TextTransform {

    /**
     * Transforms the text in the given fragment within the
     * given document.
     */
    @Override
    public Fragment transformText(Document document, Fragment fragment) throws BadLocationException {

        // The segment is borrowed from a shared cache and must be handed back in the finally
        // block, even when the document throws BadLocationException.
        Segment segment = SegmentCache.getSegment();
        try
        {
            int startOffset = fragment.getStartOffset();
            int length = fragment.getLength();
            document.getText(startOffset, length, segment);

            StringBuffer buffer = new StringBuffer();
            // The whole result is built before the document is touched, so a failing transform
            // leaves the text unchanged.
            transformText(segment.array, segment.offset, segment.count, buffer);
            document.remove(startOffset, length);
            document.insertString(startOffset, buffer.toString(), null);

            // The returned fragment covers the inserted text, whose length may differ from the
            // original when case mapping changes the character count.
            return new Fragment(startOffset, buffer.length());
        }
        finally
        {
            SegmentCache.releaseSegment(segment);
        }
    }

    /**
     * A character by character transformator; subclasses should provide
     * an override for this method to perform the actual transformation.
     */
    protected abstract void transformText(char[] array, int offset, int length, StringBuffer buffer);
}
