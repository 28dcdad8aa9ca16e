/*
 * Builds the model form of a synchronized statement from three parts: the node's absolute source
 * span, its lock expression converted by the expression generator, and its body converted by the
 * block generator.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.statement;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.stmt.SynchronizedStatement;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.statement.GroovyBlockStatement;
import pl.com.obtalor.jpalio.model.groovy.element.statement.GroovySynchronizedStatement;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.expression.GroovyExpressionGenerator;

public class GroovySynchronizedStatementGenerator<K> extends GroovyElementGenerator<K> {

    public static GroovyModelElement getElement(final ASTNode element, final LineToOffsetConverter offsetConverter, final String objectContent) {

        SynchronizedStatement rootStatement = (SynchronizedStatement) element;

        // Start and stop offsets both come from the converter, so the model element covers the
        // same source range as the AST node.
        int begin = offsetConverter.getAbsoluteStartOffset(rootStatement);
        int end = offsetConverter.getAbsoluteStopOffset(rootStatement);

        GroovySynchronizedStatement statement = new GroovySynchronizedStatement(begin, end);

        GroovyModelExpression groovyExpression = (GroovyModelExpression) GroovyExpressionGenerator.getElement(rootStatement.getExpression(), offsetConverter, objectContent);
        statement.setExpression(groovyExpression);

        // The body is sent straight to the block generator rather than through
        // GroovyStatementGenerator, and the result is cast to GroovyBlockStatement. That generator
        // must therefore return a block model for any body node passed here.
        GroovyBlockStatement code = (GroovyBlockStatement) GroovyBlockStatementGenerator.getElement(rootStatement.getCode(), offsetConverter, objectContent);
        statement.setCode(code);

        return statement;
    }

}
