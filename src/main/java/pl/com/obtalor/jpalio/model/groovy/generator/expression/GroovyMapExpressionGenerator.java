package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.MapEntryExpression;
import org.codehaus.groovy.ast.expr.MapExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyMapEntryExpression;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyMapExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyAnnotationGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyClassGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

/**
 * Groovy map expression generator used for generating transformed model elements.
 *
 */
public class GroovyMapExpressionGenerator<K> extends GroovyElementGenerator<K>
{
    /**
     * Prepares map expression element based on MapExpression node
     * @param element Node to be transformed to model element. It shall be instance of {@link MapExpression}
     * @param offsetConverter Object used for absolute offsets calculation
     * @param objectContent Content of root object for debug purpose in few cases
     * @return Transformed model element
     */
    public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent)
    {
        // The cast throws ClassCastException if a node of another type is passed.
        MapExpression expression = (MapExpression) element;
        int startOffset = offsetConverter.getAbsoluteStartOffset(expression);
        int stopOffset = offsetConverter.getAbsoluteStopOffset(expression);

        GroovyMapExpression groovyExpression = new GroovyMapExpression(startOffset, stopOffset);
        // Each entry goes through the map entry generator directly rather than the general
        // dispatcher, so the cast to GroovyMapEntryExpression always matches what that generator
        // builds. Entries are added in source order; an empty map yields an element with no
        // entries.
        for (MapEntryExpression mapEntry : expression.getMapEntryExpressions())
        {
            GroovyMapEntryExpression groovyMapEntry = 
               (GroovyMapEntryExpression) GroovyMapEntryExpressionGenerator.getElement(mapEntry, offsetConverter, objectContent);
            groovyExpression.addMapEntryExpression(groovyMapEntry);
        }

        // The map's own type is set after all entries, and the cast requires a GroovyClass result.
        GroovyClass classType = (GroovyClass) GroovyClassGenerator.getElement(expression.getType(), offsetConverter, objectContent);
        groovyExpression.setClassType(classType);
        groovyExpression.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(expression.getAnnotations(), offsetConverter, objectContent));

        return groovyExpression;
    }
}
