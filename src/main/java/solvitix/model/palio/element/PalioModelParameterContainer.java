/*
 * Holds the argument expressions of a call in the order they are added. getChildren returns the
 * live list, the name range covers the whole span, and it prints as (...).
 */
package solvitix.model.palio.element;

import java.util.ArrayList;
import java.util.List;

import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.PalioModelExpression;

public class PalioModelParameterContainer extends PalioModelElement {

    private final List<PalioModelExpression> parameters = new ArrayList<>(3);

    public PalioModelParameterContainer(int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
    }

    @Override
    public List<PalioModelExpression> getChildren() {
        return parameters;
    }

    /**
     * Each call appends, with no check for null or duplicates.
     */
    public void addChild(PalioModelExpression parameter) {
        parameters.add(parameter);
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
        return "(...)";
    }
}
