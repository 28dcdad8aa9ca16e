package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import java.util.List;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.MethodCallExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyGenericsType;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyArgumentListExpression;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyMethodCallExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyAnnotationGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyClassGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyGenericsTypeGenerator;

/**
 * Generates model element based on Groovy method call expression node
 *
 */
public class GroovyMethodCallExpressionGenerator<K> extends GroovyElementGenerator<K> 
{
    /**
     * Prepares {@link GroovyMethodCallExpression} based on {@link MethodCallExpression}
     * @param element Node to be transformed to model element. It shall be instance of {@link MethodCallExpression}
     * @param offsetConverter Object used for absolute offsets calculation
     * @param objectContent Content of root object for debug purpose in few cases
     * @return Transformed model element of type {@link GroovyMethodCallExpression}
     */
    public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent)
    {
        // The cast throws ClassCastException if a node of another type is passed.
        MethodCallExpression expression = (MethodCallExpression) element;
        int startOffset = offsetConverter.getAbsoluteStartOffset(expression);
        int stopOffset = offsetConverter.getAbsoluteStopOffset(expression);

        GroovyMethodCallExpression groovyExpression = new GroovyMethodCallExpression(startOffset, stopOffset);
        // The receiver, arguments and method name are each converted through the general
        // dispatcher, so each may be any expression kind the dispatcher supports.
        GroovyModelExpression objectExpression = 
            (GroovyModelExpression)GroovyExpressionGenerator.getElement(expression.getObjectExpression(), offsetConverter, objectContent);
        groovyExpression.setObjectExpression(objectExpression);
        // The arguments node must come back as a GroovyArgumentListExpression; the cast to it on
        // the next call fails with ClassCastException if the dispatcher returns any other model
        // type for the arguments.
        GroovyModelExpression arguments = 
            (GroovyModelExpression)GroovyExpressionGenerator.getElement(expression.getArguments(), offsetConverter, objectContent);
        groovyExpression.setArguments((GroovyArgumentListExpression) arguments);
        // The method name is kept as an expression rather than a string, because a Groovy call may
        // name its method with a dynamic expression.
        GroovyModelExpression method = 
            (GroovyModelExpression)GroovyExpressionGenerator.getElement(expression.getMethod(), offsetConverter, objectContent);
        groovyExpression.setMethod(method);
        // Unlike the other generators, the type is stored with setType rather than setClassType.
        GroovyClass classType = (GroovyClass) GroovyClassGenerator.getElement(expression.getType(), offsetConverter, objectContent);
        groovyExpression.setType(classType);

        // Explicit generic type arguments on the call, if any, are appended to the model's
        // existing generics list.
        addGenerics(offsetConverter, objectContent, expression, groovyExpression);
        groovyExpression.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(expression.getAnnotations(), offsetConverter, objectContent));

        return groovyExpression;
    }

    /**
     * Prepares list of generic types based on raw node
     * @param lineToOffsetConverter Object used for absolute offsets calculation
     * @param objectContent Content of root object for debug purpose in few cases
     * @param node Node to be used for generating method call expression
     * @param groovyExpression Method call expression for which list of generic types is generated
     */
    @SuppressWarnings("unchecked")
    private static void addGenerics(LineToOffsetConverter lineToOffsetConverter, String objectContent,
                                    ASTNode node, GroovyMethodCallExpression groovyExpression)
    {
        // The unchecked cast relies on the generics generator returning a list of
        // GroovyGenericsType; wrong element types would only fail later when the list is read.
        List<GroovyGenericsType> genericTypes = (List<GroovyGenericsType>) 
            GroovyGenericsTypeGenerator.getGroovyGenericTypes(((MethodCallExpression)node).getGenericsTypes(), lineToOffsetConverter, objectContent);
        // Nothing is added for an empty list, leaving the expression's generics list as it was.
        if (!genericTypes.isEmpty())
            groovyExpression.getGenericsTypes().addAll(genericTypes);
    }
}
