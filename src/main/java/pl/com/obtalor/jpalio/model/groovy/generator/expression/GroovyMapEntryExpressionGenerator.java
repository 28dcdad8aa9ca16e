package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.MapEntryExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyMapEntryExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyAnnotationGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyClassGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

/**
 * Groovy map entry expression generator used for generating transformed model elements.
 *
 */
public class GroovyMapEntryExpressionGenerator<K> extends GroovyElementGenerator<K>
{
    /**
     * Prepares map entry expression based on {@link MapEntryExpression} node
     * @param element Node to be transformed to model element. It shall be instance of {@link MapEntryExpression}
     * @param offsetConverter Object used for absolute offsets calculation
     * @param objectContent Content of root object for debug purpose in few cases
     * @return Transformed model element
     */
    public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent)
    {
        // The cast throws ClassCastException if a node of another type is passed; the map and
        // named-argument generators call this only with MapEntryExpression nodes.
        MapEntryExpression expression = (MapEntryExpression) element;
        int startOffset = offsetConverter.getAbsoluteStartOffset(expression);
        int stopOffset = offsetConverter.getAbsoluteStopOffset(expression);

        GroovyMapEntryExpression groovyExpression = new GroovyMapEntryExpression(startOffset, stopOffset);
        // The key is converted through the general expression dispatcher, so any expression kind
        // may appear as a key, not only constants; the result must be a GroovyModelExpression or
        // the cast fails.
        GroovyModelExpression keyExpression = 
                (GroovyModelExpression)GroovyExpressionGenerator.getElement(expression.getKeyExpression(), offsetConverter, objectContent);
        groovyExpression.setKeyExpression(keyExpression);
        // The value is converted the same way as the key and is held separately, so key and value
        // keep their roles in the model.
        GroovyModelExpression valueExpression = 
                (GroovyModelExpression)GroovyExpressionGenerator.getElement(expression.getValueExpression(), offsetConverter, objectContent);
        groovyExpression.setValueExpression(valueExpression );
        // The cast requires the class generator to return a GroovyClass for the entry's type node.
        GroovyClass classType = (GroovyClass) GroovyClassGenerator.getElement(expression.getType(), offsetConverter, objectContent);
        groovyExpression.setClassType(classType);
        groovyExpression.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(expression.getAnnotations(), offsetConverter, objectContent));

        return groovyExpression;
    }
}
