package pl.com.obtalor.jpalio.model.sql;

import pl.com.obtalor.jpalio.model.AbstractModelElement;

/**
 * Base of the SQL model elements: a named range of the source text.
 */
public abstract class SqlModelElement extends AbstractModelElement {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Start and end offsets of the name within the source text; subclasses compute them.
     */
    public abstract int getNameStartOffset();

    public abstract int getNameEndOffset();
}
