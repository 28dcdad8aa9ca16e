/*
 * A single-quoted string literal with no stored name. Its name range is the full element span, and
 * it prints as ''.
 */
package solvitix.model.palio.element;

import solvitix.model.palio.PalioModelExpression;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.SharedPalioClassInfo;

public class PalioModelSingleQuoteString extends PalioModelExpression {

    public PalioModelSingleQuoteString(int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
    }

    @Override
    public PalioClassInfo getResultClass() {
        // Always the shared String class, so content never affects the type.
        return SharedPalioClassInfo.getClassString();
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
        return "''";
    }
}
