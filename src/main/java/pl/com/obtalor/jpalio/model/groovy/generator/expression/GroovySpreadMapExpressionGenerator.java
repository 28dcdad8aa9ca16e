package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.SpreadMapExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovySpreadMapExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

/**
 * Generates model element based on Groovy spread map expression node
 *
 */
public class GroovySpreadMapExpressionGenerator<K> extends GroovyElementGenerator<K>
{
    /**
     * Prepares {@link GroovySpreadMapExpression} based on {@link SpreadMapExpression}
     * @param element Node to be transformed to model element. It shall be instance of {@link SpreadMapExpression}
     * @param offsetConverter Object used for absolute offsets calculation
     * @param objectContent Content of root object for debug purpose in few cases
     * @return Transformed model element of type {@link GroovySpreadMapExpression}
     */
    public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent)
    {
        System.err.println("SpreadMapExpression not implemented yet!");
        System.err.println("Send code to Adam Zielny, groovy model must be upgraded:\n"+objectContent);
        
        // The cast throws ClassCastException if a node of another type is passed.
        SpreadMapExpression expression = (SpreadMapExpression) element;
        int startOffset = offsetConverter.getAbsoluteStartOffset(expression);
        int stopOffset = offsetConverter.getAbsoluteStopOffset(expression);

        // Only the source range is recorded; the spread map operand is not converted, so the model
        // element has no children.
        return new GroovySpreadMapExpression(startOffset, stopOffset);
    }
}
