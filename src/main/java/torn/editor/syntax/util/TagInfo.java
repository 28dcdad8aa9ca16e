package torn.editor.syntax.util;

import javax.swing.text.Segment;

/**
 * An HTML tag found in a SyntaxDocument. Tag types: 1 start tag, 2 end tag, 3 self-closing start
 * tag, 4 end tag closed by "/>".
 */
public abstract class TagInfo {

    /**
     * Returns one of the tag types 1 to 4 listed above.
     */
    public abstract int getTagType();

    public abstract String getTagName();

    /** Puts the tag name into segment and returns it. */
    public abstract Segment getTagName(Segment segment);

    /**
     * Together with getTagEndOffset, this gives the tag's position in the document.
     */
    public abstract int getTagStartOffset();

    public abstract int getTagEndOffset();

    public abstract int getTagLength();
}
