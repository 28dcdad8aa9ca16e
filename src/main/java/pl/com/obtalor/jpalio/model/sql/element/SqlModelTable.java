/*
 * Models a table reference whose given text is both its name and its string form.
 */
package pl.com.obtalor.jpalio.model.sql.element;

import pl.com.obtalor.jpalio.model.sql.SqlModelElement;

public class SqlModelTable extends SqlModelElement {
    public SqlModelTable(int startOffset, int stopOffset, String textBetweenBounds) {
        setElementBounds(startOffset, stopOffset);
        setName(textBetweenBounds);
    }

    @Override
    public int getNameStartOffset() {
        // The name covers the element's whole span, so both name offsets equal the element bounds
        // set in the constructor.
        return getElementStart();
    }

    @Override
    public int getNameEndOffset() {
        return getElementEnd();
    }

    @Override
    public String toString() {
        return getName();
    }
}
