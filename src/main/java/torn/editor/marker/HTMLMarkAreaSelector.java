package torn.editor.marker;

import javax.swing.text.Document;

import torn.editor.common.Fragment;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.util.TagInfo;
import torn.editor.syntax.util.TagParser;

/**
 * MarkAreaSelector detecting HTML tags in text.
 */
public class HTMLMarkAreaSelector implements MarkAreaSelector {
    /**
     * Gets fragment representing area of the complentary tag at current
     * position in document. For instance, if specified position points to
     * beginning of the opening tag (i.e. '<' character), the closing tag
     * surrounding area is computed and returned in resulting fragment.
     *
     * @param doc     document to search
     * @param offset  offset within document
     */
    public Fragment getFragmentToMark(Document doc, int offset) {
        // Tag matching needs the syntax model, so any other document type yields no mark.
        if (doc instanceof SyntaxDocument) {
            // finds the complementary fragment to the tag under
            // the specified offset
            TagInfo tagInfo = TagParser.findComplementaryTag(
                                            (SyntaxDocument)doc, offset);
            // The fragment covers the whole complementary tag, from its start offset over its full
            // length.
            return tagInfo == null ? null
                        : new Fragment(tagInfo.getTagStartOffset(),
                                       tagInfo.getTagLength());
        }
        return null;
    }
}
