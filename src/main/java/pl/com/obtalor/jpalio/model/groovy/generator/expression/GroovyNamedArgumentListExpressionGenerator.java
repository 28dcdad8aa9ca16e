package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.MapEntryExpression;
import org.codehaus.groovy.ast.expr.NamedArgumentListExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyMapEntryExpression;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyNamedArgumentListExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyAnnotationGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyClassGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

/**
 * Groovy named argument list expression generator used for generating transformed model elements.
 *
 */
public class GroovyNamedArgumentListExpressionGenerator<K> extends GroovyElementGenerator<K>
{
    /**
     * Prepares named argument list expression element based on NamedArgumentListExpression node
     * @param element Node to be transformed to model element. It shall be instance of {@link NamedArgumentListExpression}
     * @param offsetConverter Object used for absolute offsets calculation
     * @param objectContent Content of root object for debug purpose in few cases
     * @return Transformed model element
     */
    public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent)
    {
        // The cast throws ClassCastException if a node of another type is passed.
        NamedArgumentListExpression expression = (NamedArgumentListExpression) element;
        int startOffset = offsetConverter.getAbsoluteStartOffset(expression);
        int stopOffset = offsetConverter.getAbsoluteStopOffset(expression);

        GroovyNamedArgumentListExpression groovyExpression = new GroovyNamedArgumentListExpression(startOffset, stopOffset);
        // Named arguments are modelled as map entries, built by the same generator as map literal
        // entries, and added in source order; a call with no named arguments yields an element
        // with no entries.
        for (MapEntryExpression mapEntry : expression.getMapEntryExpressions())
        {
            GroovyMapEntryExpression groovyMapEntry = 
                (GroovyMapEntryExpression) GroovyMapEntryExpressionGenerator.getElement(mapEntry, offsetConverter, objectContent);
            groovyExpression.addMapEntryExpression(groovyMapEntry);
        }

        // The cast requires the class generator to return a GroovyClass for this node's type.
        GroovyClass classType = (GroovyClass) GroovyClassGenerator.getElement(expression.getType(), offsetConverter, objectContent);
        groovyExpression.setClassType(classType);
        // Annotations are attached last, after entries and type are set.
        groovyExpression.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(expression.getAnnotations(), offsetConverter, objectContent));

        return groovyExpression;
    }
}
