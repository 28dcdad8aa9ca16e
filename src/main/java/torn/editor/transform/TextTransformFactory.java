/*
 * Hands out four case-changing transforms, each built on first request by reflection from the
 * nested class names and then cached in a static array. The upper, lower and invert transforms
 * change each character on its own through SimpleTextTransform. Capitalization needs word
 * boundaries and the character just before the fragment, so it implements TextTransform directly,
 * reading, replacing and returning the fragment itself.
 */
package torn.editor.transform;

import java.text.BreakIterator;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Segment;

import torn.editor.common.Fragment;
import torn.editor.common.SegmentCache;

/**
 * Factory class that returns singleton instances
 * of text transformations that modify the text
 * case of whole text fragments at once.
 *
 * @see TextTransform
 */
public class TextTransformFactory {

    /**
     * Positions in this array must match the indices the four public accessors pass to
     * getLazyInstance. The names use the binary '$' form so Class.forName can load the nested
     * classes.
     */
    private static final String[] classNames =
    {
        "torn.editor.transform.TextTransformFactory$UpperCaseTransform",
        "torn.editor.transform.TextTransformFactory$LowerCaseTransform",
        "torn.editor.transform.TextTransformFactory$InvertCaseTransform",
        "torn.editor.transform.TextTransformFactory$CapitalizeTransform"
    };

    private static final TextTransform[] instances = new TextTransform[classNames.length];

    /**
     * The first call for an index creates and stores the instance, and later calls return that
     * same object. Any reflective failure is rethrown as an InternalError naming the class.
     */
    private static TextTransform getLazyInstance(int i) {

        TextTransform instance = instances[i];

        if (instance == null)
        {
            try
            {
                Class clazz = Class.forName(classNames[i]);
                instance = (TextTransform) clazz.newInstance();
            }
            catch (Exception ex)
            {
                throw new InternalError("Could not instantiate " + classNames[i]);
            }
            instances[i] = instance;
        }

        return instance;
    }

    /**
     * Returns an instance that transforms the
     * selected text to uppercase.
     */
    public static TextTransform upperCaseTransform() {
        return getLazyInstance(0);
    }

    /**
     * Returns an instance that transforms the
     * selected text to lowercase.
     */
    public static TextTransform lowerCaseTransform() {
        return getLazyInstance(1);
    }

    /**
     * Returns an instance that reverses the case of
     * the selected text.
     */
    public static TextTransform invertCaseTransform() {
        return getLazyInstance(2);
    }

    /**
     * Returns an instance that capitalizes all words in
     * the selected text.
     */
    public static TextTransform capitalizeTransform() {
        return getLazyInstance(3);
    }

    static final class UpperCaseTransform extends SimpleTextTransform {

        protected void transformText(char[] array, int offset, int length, StringBuffer buffer) {
            for (int i = offset; i < offset + length; i++)
                buffer.append(Character.toUpperCase(array[i]));
        }
    }

    static final class LowerCaseTransform extends SimpleTextTransform {

        protected void transformText(char[] array, int offset, int length, StringBuffer buffer) {
            for (int i = offset; i < offset + length; i++)
                buffer.append(Character.toLowerCase(array[i]));
        }
    }

    static final class InvertCaseTransform extends SimpleTextTransform {

        protected void transformText(char[] array, int offset, int length, StringBuffer buffer) {

            for (int i = offset; i < offset + length; i++)
            {
                char ch = array[i];
                // Lowercase and uncased characters both go through toUpperCase, and uncased ones
                // come back unchanged, so "aB1" becomes "Ab1".
                ch = (Character.isUpperCase(ch)) ? Character.toLowerCase(ch) : Character.toUpperCase(ch);
                buffer.append(ch);
            }
        }
    }

    static final class CapitalizeTransform implements TextTransform {

        public Fragment transformText(Document document, Fragment fragment) throws BadLocationException {

            Segment segment = SegmentCache.getSegment();
            try
            {
                int startOffset = fragment.getStartOffset();
                int length = fragment.getLength();

                StringBuffer buffer = new StringBuffer();
                // When the fragment is not at the document start, one extra preceding character is
                // read so the first word can tell whether it starts fresh. For example, with
                // "hello" and fragment (2,3), the preceding 'e' is not whitespace, so "llo" stays
                // lowercase. The offset+1 and count-1 arguments then skip that extra character.
                if (startOffset > 0)
                {
                    document.getText(startOffset - 1, length + 1, segment);
                    boolean firstWordChar = Character.isWhitespace(segment.array[segment.offset]);
                    transformText(segment.array, segment.offset + 1, segment.count - 1, buffer, firstWordChar);
                }
                else
                {
                    document.getText(startOffset, length, segment);
                    transformText(segment.array, segment.offset, segment.count, buffer, true);
                }

                // Each source character appends exactly one char, so the returned fragment has the
                // same start and length as the replaced text.
                document.remove(startOffset, length);
                document.insertString(startOffset, buffer.toString(), null);

                return new Fragment(startOffset, buffer.length());
            }
            finally
            {
                SegmentCache.releaseSegment(segment);
            }
        }

        /**
         * The borrowed segment wraps the caller's array without copying it, so BreakIterator can
         * read that array as a CharacterIterator.
         */
        private static void transformText(char[] array, int offset, int length, StringBuffer buffer, boolean uppercase) {

            Segment segment = SegmentCache.getSegment();
            try
            {
                segment.array = array;
                segment.offset = offset;
                segment.count = length;

                //
                // Separate word by word, possible with leading or trailing whitespace/punctuation characters.
                // The first word of the text could be in the middle of a word for selections that do not start
                // at the first char in such a word.
                //
                BreakIterator wordFragments = BreakIterator.getWordInstance();
                // A Segment's begin index is its offset, so boundaries come back as absolute array
                // indices, which is why transformFragment indexes the array directly.
                wordFragments.setText(segment);
                int start;
                int end = wordFragments.first();

                while ((end != BreakIterator.DONE))
                {
                    start = end;
                    end = wordFragments.next();
                    // At the end, next() returns DONE (-1), so this test fails and the loop then
                    // exits without an empty fragment.
                    if (end > start)
                    {
                        transformFragment(array, start, end, buffer, uppercase);
                    }
                    // Only the first piece honours the caller's flag, and every later word is
                    // capitalized. For example, "foo-bar" splits into "foo", "-" and "bar" and
                    // becomes "Foo-Bar", because the "-" piece harmlessly uses up the flag.
                    uppercase = true;
                }
            }
            finally
            {
                SegmentCache.releaseSegment(segment);
            }
        }

        // Simplified: a fragment counts as a word only if it consists of letters alone.
        private static boolean isWord(char[] array, int start, int end) {
            for (int i = start; i < end; i++)
                if (Character.isLetter(array[i]) == false)
                    return false;
            return true;
        }

        private static void transformFragment(char[] array, int start, int end, StringBuffer buffer, boolean uppercase) {

            // The flag decides only the first letter, and the rest is lowercased, so "hELLO"
            // becomes "Hello".
            if (isWord(array, start, end))
            {
                if (uppercase)
                    buffer.append(Character.toUpperCase(array[start]));
                else
                    buffer.append(Character.toLowerCase(array[start]));
                for (int i = start + 1; i < end; i++)
                    buffer.append(Character.toLowerCase(array[i]));
            }
            else
                buffer.append(array, start, end - start);
        }
    }
}
