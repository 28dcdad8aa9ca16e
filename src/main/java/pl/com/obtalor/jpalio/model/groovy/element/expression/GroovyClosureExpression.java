/*
 * Models a closure as a block-statement body plus an optional type. The body is the only child,
 * which links the expression tree to the statement tree below it.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;
import pl.com.obtalor.jpalio.model.groovy.element.statement.GroovyBlockStatement;

public class GroovyClosureExpression extends GroovyModelExpression {

    /**
     * The closure body; when it is null, getChildren yields a list containing one null.
     */
    private GroovyBlockStatement code;
    /**
     * Not included among the children.
     */
    private GroovyClass classType;

    public GroovyClosureExpression(int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
    }

    public GroovyBlockStatement getCode() {
        return code;
    }

    public void setCode(GroovyBlockStatement code) {
        this.code = code;
    }

    public GroovyClass getClassType() {
        return classType;
    }

    public void setClassType(GroovyClass classType) {
        this.classType = classType;
    }

    @Override
    public List<GroovyModelElement> getChildren() {
        // Capacity one, because only the body is listed and classType never is.
        List<GroovyModelElement> elements = new ArrayList<>(1);
        elements.add(code);
        return elements;
    }
}
