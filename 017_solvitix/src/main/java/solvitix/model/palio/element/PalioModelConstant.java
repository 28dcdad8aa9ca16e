/*
 * Models a literal token, keeping the raw text as its name and a value resolved from it: missing
 * text, empty text and "null" give null, "true" and "false" give the Boolean constants, and any
 * other text stays the same String. getResultClass maps that value to Object, Boolean or String,
 * and the name offsets span the whole element.
 */
package solvitix.model.palio.element;

import solvitix.model.palio.PalioModelExpression;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.SharedPalioClassInfo;

public class PalioModelConstant extends PalioModelExpression {

    private final Object value;

    public PalioModelConstant(int startOffset, int stopOffset, String text) {
        setElementBounds(startOffset, stopOffset);
        setName(text);
        this.value = resolveValueFormToken(text);
    }

    protected Object resolveValueFormToken(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        if (text.equals("null")) {
            return null;
        }
        if (text.equals("false")) {
            return Boolean.FALSE;
        }
        if (text.equals("true")) {
            return Boolean.TRUE;
        }
        // Numeric-looking text such as "42" also stays a String here, so getResultClass reports
        // String for it.
        return text;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public PalioClassInfo getResultClass() {
        if (value == null) {
            return SharedPalioClassInfo.getClassObject();
        }
        if (value instanceof Boolean) {
            return SharedPalioClassInfo.getClassBoolean();
        }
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
}
