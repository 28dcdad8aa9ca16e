package torn.editor.transform;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import torn.editor.common.Fragment;

/**
 * Replaces a fragment of a document with a transformed text, e.g. in upper case.
 */
public interface TextTransform {
    /** @return the fragment holding the transformed text */
    public Fragment transformText(Document document, Fragment fragment) throws BadLocationException;
}
