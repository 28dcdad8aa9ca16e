package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.PropertyExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyPropertyExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyAnnotationGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

/**
 * Groovy property expression generator used for generating transformed model elements.
 *
 */
public class GroovyPropertyExpressionGenerator<K> extends GroovyElementGenerator<K>
{
    /**
     * Prepares property expression based on PropertyExpression node
     * @param element Node to be transformed to model element. It shall be instance of {@link PropertyExpression}
     * @param offsetConverter Object used for absolute offsets calculation
     * @param objectContent Content of root object for debug purpose in few cases
     * @return Transformed model element
     */
    public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent)
    {
        // The cast throws ClassCastException if a node of another type is passed.
        PropertyExpression expression = (PropertyExpression) element;
        int startOffset = offsetConverter.getAbsoluteStartOffset(expression);
        int stopOffset = offsetConverter.getAbsoluteStopOffset(expression);

        GroovyPropertyExpression groovyExpression = new GroovyPropertyExpression(startOffset, stopOffset);
        // The object expression that owns the property may be any expression kind, so it goes
        // through the general dispatcher.
        GroovyModelExpression objectExpression = 
                (GroovyModelExpression)GroovyExpressionGenerator.getElement(expression.getObjectExpression(), offsetConverter, objectContent);
        groovyExpression.setObjectExpression(objectExpression);
        // The property name goes through the constant generator rather than the general
        // dispatcher, so a property given by a non-constant expression must still be accepted by
        // that generator.
        GroovyModelExpression property = 
                (GroovyModelExpression)GroovyConstantExpressionGenerator.getElement(expression.getProperty(), offsetConverter, objectContent);
        groovyExpression.setProperty(property);
        groovyExpression.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(expression.getAnnotations(), offsetConverter, objectContent));
        
        return groovyExpression;
    }
}
