/*
 * A parenthesised block whose children may be any model elements, not only expressions. Children
 * are added in order through addChild and exposed as the live list. The result class is always the
 * shared Palio-code class, whatever the block contains, and the name range is the full span.
 */
package solvitix.model.palio.element;

import java.util.ArrayList;
import java.util.List;

import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.PalioModelExpression;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.SharedPalioClassInfo;

public class PalioModelParenBlock extends PalioModelExpression {

    private final List<PalioModelElement> children = new ArrayList<>();

    @Override
    public List<PalioModelElement> getChildren() {
        return children;
    }

    public void addChild(PalioModelElement parameter) {
        children.add(parameter);
    }

    public PalioModelParenBlock(int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
    }

    @Override
    public PalioClassInfo getResultClass() {
        // The type does not depend on the children, so an empty block also reports Palio code.
        return SharedPalioClassInfo.getClassPalioCode();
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
