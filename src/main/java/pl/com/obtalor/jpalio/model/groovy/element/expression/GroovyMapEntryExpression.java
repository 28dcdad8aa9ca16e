/*
 * Models one key-colon-value pair as two sub-expressions plus an optional class type.
 * GroovyMapExpression holds a list of these entries, and each entry's getChildren yields the key
 * and then the value, so a walk over a map visits every pair in order.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;

/**
 * Expression in form <code>left</code> <code>:</code> <code>right</code>
 */
public class GroovyMapEntryExpression extends GroovyModelExpression {

    private GroovyModelExpression keyExpression;

    private GroovyModelExpression valueExpression;

    /**
     * A type attribute only; it is not a child.
     */
    private GroovyClass classType;

    public GroovyMapEntryExpression(int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
    }

    public GroovyModelExpression getKeyExpression() {
        return keyExpression;
    }

    public void setKeyExpression(GroovyModelExpression keyExpression) {
        this.keyExpression = keyExpression;
    }

    public GroovyModelExpression getValueExpression() {
        return valueExpression;
    }

    public void setValueExpression(GroovyModelExpression valueExpression) {
        this.valueExpression = valueExpression;
    }

    public GroovyClass getClassType() {
        return classType;
    }

    public void setClassType(GroovyClass classType) {
        this.classType = classType;
    }

    @Override
    public List<GroovyModelElement> getChildren() {
        // A fixed two-slot list, key first. An unset side appears as null; for example, an entry
        // with only a key yields [key, null].
        List<GroovyModelElement> elements = new ArrayList<>(2);
        elements.add(keyExpression);
        elements.add(valueExpression);
        return elements;
    }
}
