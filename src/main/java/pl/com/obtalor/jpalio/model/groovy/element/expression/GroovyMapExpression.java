/*
 * Models a map literal as an ordered list of key-value entry expressions plus an optional class
 * type. Entries are appended through addMapEntryExpression, and getChildren copies them into a new
 * list typed as plain model elements.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;

/**
 * Map
 */
public class GroovyMapExpression extends GroovyModelExpression {

    /**
     * Created by the instance initialiser; the getter returns this live list.
     */
    protected final List<GroovyMapEntryExpression> mapEntryExpressions;

    {
        mapEntryExpressions = new ArrayList<>(5);
    }

    private GroovyClass classType;

    public GroovyMapExpression(int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
    }

    public List<GroovyMapEntryExpression> getMapEntryExpressions() {
        return mapEntryExpressions;
    }

    public void addMapEntryExpression(GroovyMapEntryExpression expression) {
        mapEntryExpressions.add(expression);
    }

    public GroovyClass getClassType() {
        return classType;
    }

    public void setClassType(GroovyClass classType) {
        this.classType = classType;
    }

    @Override
    public List<GroovyModelElement> getChildren() {
        // A copy is needed because a List<GroovyMapEntryExpression> cannot be returned as a
        // List<GroovyModelElement>. Changes to the copy do not affect the stored entries.
        List<GroovyModelElement> elements = new ArrayList<>(mapEntryExpressions.size());
        elements.addAll(mapEntryExpressions);
        return elements;
    }
}
