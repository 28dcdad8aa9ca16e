package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.Expression;
import org.codehaus.groovy.ast.expr.ListExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyListExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyAnnotationGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyClassGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

/**
 * Groovy list expression generator used for generating transformed model elements.
 *
 */
public class GroovyListExpressionGenerator<K> extends GroovyElementGenerator<K>
{
    /**
     * Prepares list expression element based on ListExpression node
     * @param element Node to be transformed to model element. It shall be instance of {@link ListExpression}
     * @param offsetConverter Object used for absolute offsets calculation
     * @param objectContent Content of root object for debug purpose in few cases
     * @return Transformed model element
     */
    public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent)
    {
        // The cast throws ClassCastException if a node of another type is passed, so callers must
        // dispatch by node type before calling.
        ListExpression expression = (ListExpression) element;
        int startOffset = offsetConverter.getAbsoluteStartOffset(expression);
        int stopOffset = offsetConverter.getAbsoluteStopOffset(expression);

        GroovyListExpression groovyExpression = new GroovyListExpression(startOffset, stopOffset);
        // Children are added in source order, so the model's child list keeps the list literal's
        // element order; an empty literal yields an element with no children.
        for (Expression listExpression : expression.getExpressions())
        {
            GroovyModelElement groovyListElement = 
                GroovyExpressionGenerator.getElement(listExpression, offsetConverter, objectContent);
            groovyExpression.getChildren().add(groovyListElement);
        }
        // The list's static type is converted separately from its elements; the cast requires the
        // class generator to return a GroovyClass for this node.
        GroovyClass classType = 
            (GroovyClass) GroovyClassGenerator.getElement(expression.getType(), offsetConverter, objectContent);
        groovyExpression.setClassType(classType);
        // Annotations are attached last, after the children and type are set.
        groovyExpression.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(expression.getAnnotations(), offsetConverter, objectContent));

        return groovyExpression;
    }
}
