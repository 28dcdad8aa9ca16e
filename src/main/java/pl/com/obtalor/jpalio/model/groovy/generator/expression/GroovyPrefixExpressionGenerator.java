package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.PrefixExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyPrefixExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyAnnotationGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

/**
 * Groovy prefix expression generator used for generating transformed model elements.
 *
 */
public class GroovyPrefixExpressionGenerator<K> extends GroovyElementGenerator<K>
{
    /**
     * Prepares prefix expression based on PrefixExpression node
     * @param element Node to be transformed to model element. It shall be instance of {@link PrefixExpression}
     * @param offsetConverter Object used for absolute offsets calculation
     * @param objectContent Content of root object for debug purpose in few cases
     * @return Transformed model element
     */
    public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent)
    {
        // The cast throws ClassCastException if a node of another type is passed.
        PrefixExpression expression = (PrefixExpression) element;
        int startOffset = offsetConverter.getAbsoluteStartOffset(expression);
        int stopOffset = offsetConverter.getAbsoluteStopOffset(expression);

        GroovyPrefixExpression groovyExpression = new GroovyPrefixExpression(startOffset, stopOffset);
        // The operator is stored as its token text, for example "-" or "++", so prefix and postfix
        // models compare operators as strings.
        groovyExpression.setOperator(expression.getOperation().getText());
        // The operand is converted through the general dispatcher and must come back as a
        // GroovyModelExpression, or the cast fails.
        GroovyModelExpression prefixExpression = 
                (GroovyModelExpression)GroovyExpressionGenerator.getElement(expression.getExpression(), offsetConverter, objectContent);
        groovyExpression.setExpression(prefixExpression );
        groovyExpression.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(expression.getAnnotations(), offsetConverter, objectContent));

        return groovyExpression;
    }
}
