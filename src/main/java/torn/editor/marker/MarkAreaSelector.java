package torn.editor.marker;

import javax.swing.text.Document;

import torn.editor.common.Fragment;

/**
 * Chooses the fragment a Marker marks for a position in the document.
 */
public interface MarkAreaSelector {
    /**
     * @return the fragment to mark for the character at position, or null
     */
    public Fragment getFragmentToMark(Document doc, int position);
}
