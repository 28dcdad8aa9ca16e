package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.MethodPointerExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyMethodPointerExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

/**
 * Generates model element based on Groovy method pointer expression node
 *
 */
public class GroovyMethodPointerExpressionGenerator<K> extends GroovyElementGenerator<K>
{
    /**
     * Prepares {@link GroovyMethodPointerExpression} based on {@link MethodPointerExpression}
     * @param element Node to be transformed to model element. It shall be instance of {@link MethodPointerExpression}
     * @param offsetConverter Object used for absolute offsets calculation
     * @param objectContent Content of root object for debug purpose in few cases
     * @return Transformed model element of type {@link GroovyMethodPointerExpression}
     */
    public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent)
    {
        System.err.println("MethodPointerExpression not implemented yet!");
        System.err.println("Send code to Adam Zielny, groovy model must be upgraded:\n"+objectContent);
        
        // The cast throws ClassCastException if a node of another type is passed.
        MethodPointerExpression expression = (MethodPointerExpression) element;
        int startOffset = offsetConverter.getAbsoluteStartOffset(expression);
        int stopOffset = offsetConverter.getAbsoluteStopOffset(expression);

        // Only the source range is recorded; no receiver, method name or annotations are
        // converted, so the model element carries offsets alone.
        return new GroovyMethodPointerExpression(startOffset, stopOffset);
    }
}
