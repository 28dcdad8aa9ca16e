/*
 * Models a type cast: the target type and the expression being converted, both set after
 * construction. Only the converted expression counts as a child; the target type stays a plain
 * attribute.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;

public class GroovyCastExpression extends GroovyModelExpression {
    /**
     * The target type, read by callers through getCastClass; it is never added to getChildren.
     */
    private GroovyClass castClass;
    private GroovyModelExpression castedExpression;

    public GroovyCastExpression(int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
    }

    public GroovyClass getCastClass() {
        return castClass;
    }

    public void setCastClass(GroovyClass castClass) {
        this.castClass = castClass;
    }

    public GroovyModelExpression getCastedExpression() {
        return castedExpression;
    }

    public void setCastedExpression(GroovyModelExpression castedExpression) {
        this.castedExpression = castedExpression;
    }

    @Override
    public List<GroovyModelElement> getChildren() {
        // A one-slot list; it holds null while no casted expression is set.
        List<GroovyModelElement> elements = new ArrayList<>(1);
        elements.add(castedExpression);
        return elements;
    }
}
