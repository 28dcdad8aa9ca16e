/*
 * Keeps an ordered, growable list of child elements and an optional class type. Callers append
 * with addChild, and getChildren returns the live list itself, so a change made through either one
 * shows in both.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;

/**
 * List of parameters or grouping of values
 */
public class GroovyListExpression extends GroovyModelExpression {

    /**
     * Final and filled by the instance initialiser below, so the list exists before the
     * constructor body runs.
     */
    protected final List<GroovyModelElement> children;

    protected GroovyClass classType;

    @Override
    public List<GroovyModelElement> getChildren() {
        return children;
    }

    public void addChild(GroovyModelElement parameter) {
        children.add(parameter);
    }

    {
        children = new ArrayList<>(5);
    }

    public GroovyListExpression(int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
    }

    /**
     * classType is not a child; it is kept only as an attribute.
     */
    public GroovyClass getClassType() {
        return classType;
    }

    public void setClassType(GroovyClass classType) {
        this.classType = classType;
    }
}
