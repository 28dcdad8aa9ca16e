/*
 * Converts a Groovy ExpressionStatement, a statement made of a single expression, into
 * GroovyExpressionStatement holding its offsets and the model of that expression.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.statement;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.stmt.ExpressionStatement;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.statement.GroovyExpressionStatement;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.expression.GroovyExpressionGenerator;

public class GroovyExpressionStatementGenerator<K> extends GroovyElementGenerator<K> {

    public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent) {
        ExpressionStatement rootStatement = (ExpressionStatement) element;

        int startOffset = offsetConverter.getAbsoluteStartOffset(rootStatement);
        int stopOffset = offsetConverter.getAbsoluteStopOffset(rootStatement);

        GroovyExpressionStatement expressionStatement = new GroovyExpressionStatement(startOffset, stopOffset);
        // The wrapped expression goes through the general expression dispatcher, which picks the
        // concrete expression generator. Its result must be a GroovyModelExpression, or the cast
        // throws ClassCastException. The statement label is not copied here, unlike in the break,
        // continue, catch, empty and return generators.
        GroovyModelExpression groovyModelExpression = (GroovyModelExpression) GroovyExpressionGenerator.getElement(rootStatement.getExpression(),
                                                                                                                   offsetConverter, objectContent);
        expressionStatement.setExpression(groovyModelExpression);
        return expressionStatement;
    }

}
