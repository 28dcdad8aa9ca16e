/*
 * Builds the model form of a while loop from the node's absolute source span, its condition
 * converted by the boolean-expression generator, its body converted by the block generator, and
 * its statement label copied across.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.statement;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.stmt.WhileStatement;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyBooleanExpression;
import pl.com.obtalor.jpalio.model.groovy.element.statement.GroovyBlockStatement;
import pl.com.obtalor.jpalio.model.groovy.element.statement.GroovyWhileStatement;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.expression.GroovyBooleanExpressionGenerator;

public class GroovyWhileStatementGenerator<K> extends GroovyElementGenerator<K> {

    public static GroovyModelElement getElement(final ASTNode element, final LineToOffsetConverter offsetConverter, final String objectContent) {

        WhileStatement rootStatement = (WhileStatement) element;

        int begin = offsetConverter.getAbsoluteStartOffset(rootStatement);
        int end = offsetConverter.getAbsoluteStopOffset(rootStatement);

        GroovyWhileStatement statement = new GroovyWhileStatement(begin, end);

        // The condition goes to the boolean-expression generator rather than the general
        // expression one. Its result is cast to GroovyBooleanExpression, which fails with
        // ClassCastException if that generator returns another type.
        GroovyBooleanExpression groovyExpression = (GroovyBooleanExpression) GroovyBooleanExpressionGenerator.getElement(rootStatement.getBooleanExpression(), offsetConverter, objectContent);
        statement.setBooleanExpression(groovyExpression);

        // The loop body bypasses GroovyStatementGenerator and is cast to GroovyBlockStatement, so
        // the block generator must yield a block model for whatever body node the AST holds.
        GroovyBlockStatement groovyBlockExpression = (GroovyBlockStatement) GroovyBlockStatementGenerator.getElement(rootStatement.getLoopBlock(), offsetConverter, objectContent);
        statement.setLoopBlock(groovyBlockExpression);
        statement.setStatementLabel(rootStatement.getStatementLabel());

        return statement;
    }

}
