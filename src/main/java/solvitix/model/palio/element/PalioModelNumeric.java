/*
 * A numeric literal whose name is its full source text, passed unchanged; it is marked as not
 * super-Palio.
 */
package solvitix.model.palio.element;

import solvitix.model.palio.PalioModelExpression;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.SharedPalioClassInfo;

public class PalioModelNumeric extends PalioModelExpression {

    public PalioModelNumeric(int startOffset, int stopOffset, String textBetweenBounds) {
        setElementBounds(startOffset, stopOffset);
        setName(textBetweenBounds);
        setSuperPalio(false);
    }

    @Override
    public PalioClassInfo getResultClass() {
        // A dot anywhere in the text makes the literal BigDecimal and anything else makes it Long:
        // "3.14" gives BigDecimal and "42" gives Long.
        return (getName().indexOf('.') != -1) ? SharedPalioClassInfo.getClassBigDecimal() : SharedPalioClassInfo.getClassLong();
    }

    @Override
    public int getNameStartOffset() {
        return getElementStart();
    }

    @Override
    public int getNameEndOffset() {
        return getElementEnd();
    }
}
