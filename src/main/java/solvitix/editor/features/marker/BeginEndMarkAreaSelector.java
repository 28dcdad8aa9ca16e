/*
 * Mark-area selector that returns null for every document and caret position, so it never offers a
 * fragment to mark.
 */
package solvitix.editor.features.marker;

import javax.swing.text.Document;

import solvitix.editor.features.PalioFeature;

import torn.editor.common.Fragment;
import torn.editor.marker.MarkAreaSelector;

public class BeginEndMarkAreaSelector implements MarkAreaSelector, PalioFeature {

    public Fragment getFragmentToMark(Document document, int caret) {
        return null;
    }
}
