package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.SpreadExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovySpreadExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

/**
 * Generates model element based on Groovy spread expression node
 *
 */
public class GroovySpreadExpressionGenerator<K> extends GroovyElementGenerator<K>
{
    /**
     * Prepares {@link GroovySpreadExpression} based on {@link SpreadExpression}
     * @param element Node to be transformed to model element. It shall be instance of {@link SpreadExpression}
     * @param offsetConverter Object used for absolute offsets calculation
     * @param objectContent Content of root object for debug purpose in few cases
     * @return Transformed model element of type {@link GroovySpreadExpression}
     */
    public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent)
    {
        System.err.println("SpreadExpression not implemented yet!");
        System.err.println("Send code to Adam Zielny, groovy model must be upgraded:\n"+objectContent);
        
        // The cast throws ClassCastException if a node of another type is passed.
        SpreadExpression expression = (SpreadExpression) element;
        int startOffset = offsetConverter.getAbsoluteStartOffset(expression);
        int stopOffset = offsetConverter.getAbsoluteStopOffset(expression);

        // Only the source range is recorded; the spread operand is not converted, so the model
        // element has no children.
        return new GroovySpreadExpression(startOffset, stopOffset);
    }
}
