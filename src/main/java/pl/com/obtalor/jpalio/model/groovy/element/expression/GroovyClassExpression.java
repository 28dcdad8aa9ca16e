/*
 * Represents a reference to a class used as an expression. It carries the type as an attribute and
 * acts as a leaf with no children.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.Collections;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;

public class GroovyClassExpression extends GroovyModelExpression {
    private GroovyClass type;

    public GroovyClassExpression(int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
    }

    public GroovyClass getType() {
        return type;
    }

    public void setType(GroovyClass type) {
        this.type = type;
    }

    @Override
    public List<GroovyModelElement> getChildren() {
        // The type field is not returned as a child, so tree walks skip it.
        return Collections.emptyList();
    }
}
