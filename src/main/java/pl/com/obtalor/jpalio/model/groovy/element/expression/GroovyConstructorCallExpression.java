/*
 * Models a constructor call: the class being instantiated and one expression that holds the
 * arguments. The arguments field is typed as a general expression, so any expression kind can be
 * stored. getChildren lists only that argument expression.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;

/**
 * Constructor call with its arguments
 */
public class GroovyConstructorCallExpression extends GroovyModelExpression {

    private GroovyModelExpression arguments;
    /**
     * The instantiated type; it is kept out of getChildren.
     */
    private GroovyClass classType;

    public GroovyConstructorCallExpression(int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
    }

    public GroovyModelExpression getArguments() {
        return arguments;
    }

    public void setArguments(GroovyModelExpression arguments) {
        this.arguments = arguments;
    }

    public GroovyClass getClassType() {
        return classType;
    }

    public void setClassType(GroovyClass classType) {
        this.classType = classType;
    }

    @Override
    public List<GroovyModelElement> getChildren() {
        // A single slot for the arguments; it is null if setArguments was never called.
        List<GroovyModelElement> elements = new ArrayList<>(1);
        elements.add(arguments);
        return elements;
    }
}
