package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.RangeExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyRangeExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyAnnotationGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

/**
 * Groovy range expression generator used for generating transformed model elements.
 *
 */
public class GroovyRangeExpressionGenerator<K> extends GroovyElementGenerator<K>
{
    /**
     * Prepares range expression based on RangeExpression node
     * @param element Node to be transformed to model element. It shall be instance of {@link RangeExpression}
     * @param offsetConverter Object used for absolute offsets calculation
     * @param objectContent Content of root object for debug purpose in few cases
     * @return Transformed model element
     */
    public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent)
    {
        // The cast throws ClassCastException if a node of another type is passed.
        RangeExpression expression = (RangeExpression) element;
        int startOffset = offsetConverter.getAbsoluteStartOffset(expression);
        int stopOffset = offsetConverter.getAbsoluteStopOffset(expression);

        GroovyRangeExpression groovyExpression = new GroovyRangeExpression(startOffset, stopOffset);
        // Both bounds are converted through the general dispatcher, so a bound may be any
        // supported expression, not only a literal.
        GroovyModelExpression from = 
                (GroovyModelExpression)GroovyExpressionGenerator.getElement(expression.getFrom(), offsetConverter, objectContent);
        groovyExpression.setFrom(from);
        // The upper bound is stored separately from the lower bound; the cast fails if the
        // dispatcher returns a non-expression element.
        GroovyModelExpression to = 
                (GroovyModelExpression)GroovyExpressionGenerator.getElement(expression.getTo(), offsetConverter, objectContent);
        groovyExpression.setTo(to);
        groovyExpression.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(expression.getAnnotations(), offsetConverter, objectContent));
        
        return groovyExpression;
    }
}
