package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.PostfixExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyPostfixExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyAnnotationGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

/**
 * Groovy postfix expression generator used for generating transformed model elements.
 *
 */
public class GroovyPostfixExpressionGenerator<K> extends GroovyElementGenerator<K>
{
    /**
     * Prepares postfix expression based on PostfixExpression node
     * @param element Node to be transformed to model element. It shall be instance of {@link PostfixExpression}
     * @param offsetConverter Object used for absolute offsets calculation
     * @param objectContent Content of root object for debug purpose in few cases
     * @return Transformed model element
     */
    public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent)
    {
        // The cast throws ClassCastException if a node of another type is passed.
        PostfixExpression expression = (PostfixExpression) element;
        int startOffset = offsetConverter.getAbsoluteStartOffset(expression);
        int stopOffset = offsetConverter.getAbsoluteStopOffset(expression);

        GroovyPostfixExpression groovyExpression = new GroovyPostfixExpression(startOffset, stopOffset);
        // The operator is stored as its token text, for example "++" or "--", not as a token
        // object.
        groovyExpression.setOperator(expression.getOperation().getText());
        // The operand is converted through the general dispatcher and must come back as a
        // GroovyModelExpression, or the cast fails.
        GroovyModelExpression postfixExpression = 
                (GroovyModelExpression)GroovyExpressionGenerator.getElement(expression.getExpression(), offsetConverter, objectContent);
        groovyExpression.setExpression(postfixExpression );
        groovyExpression.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(expression.getAnnotations(), offsetConverter, objectContent));

        return groovyExpression;
    }
}
