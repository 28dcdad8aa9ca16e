/*
 * Models a method call as a receiver expression, a method expression, an argument list and generic
 * type arguments, plus a result type. All parts are set after construction. getChildren joins them
 * into one new list in this order: receiver, method, arguments, then each generics type.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyGenericsType;

public class GroovyMethodCallExpression extends GroovyModelExpression {

    private GroovyModelExpression objectExpression;
    private GroovyModelExpression method;
    /**
     * Narrowed to the argument-list type, unlike the constructor call, which accepts any
     * expression.
     */
    private GroovyArgumentListExpression arguments;
    private GroovyClass type;
    /**
     * Starts as an empty list so getChildren can size and copy it without a null check;
     * setGenericsTypes may replace it.
     */
    private List<GroovyGenericsType> genericsTypes;

    public GroovyMethodCallExpression(int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
        genericsTypes = new ArrayList<>(0);
    }

    public GroovyModelExpression getObjectExpression() {
        return objectExpression;
    }

    public void setObjectExpression(GroovyModelExpression objectExpression) {
        this.objectExpression = objectExpression;
    }

    public GroovyModelExpression getMethod() {
        return method;
    }

    public void setMethod(GroovyModelExpression method) {
        this.method = method;
    }

    public GroovyArgumentListExpression getArguments() {
        return arguments;
    }

    public void setArguments(GroovyArgumentListExpression arguments) {
        this.arguments = arguments;
    }

    public GroovyClass getType() {
        return type;
    }

    public void setType(GroovyClass type) {
        this.type = type;
    }

    public List<GroovyGenericsType> getGenericsTypes() {
        return genericsTypes;
    }

    public void setGenericsTypes(List<GroovyGenericsType> genericsTypes) {
        this.genericsTypes = genericsTypes;
    }

    @Override
    public List<GroovyModelElement> getChildren() {
        // Three fixed slots plus one per generics type. For example, two generics types give five
        // entries. Parts that are not set stay as null slots.
        List<GroovyModelElement> elements = new ArrayList<>(3 + genericsTypes.size());
        elements.add(objectExpression);
        elements.add(method);
        elements.add(arguments);
        elements.addAll(genericsTypes);
        return elements;
    }
}
