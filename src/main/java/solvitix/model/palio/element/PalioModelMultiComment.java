package solvitix.model.palio.element;

import solvitix.model.palio.PalioModelElement;

/**
 * Multi-line comment element; its name spans the whole element.
 */
public class PalioModelMultiComment extends PalioModelElement {

    public PalioModelMultiComment(int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
    }

    @Override
    public int getNameStartOffset() {
        return getElementStart();
    }

    @Override
    public int getNameEndOffset() {
        return getElementEnd();
    }

    @Override
    public String toString() {
        return "$/*";
    }
}
