/*
 * Builds the model form of a throw statement from the node's absolute source span, the thrown
 * expression converted by the general expression generator, and the statement's label.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.statement;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.stmt.ThrowStatement;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.statement.GroovyThrowStatement;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.expression.GroovyExpressionGenerator;

public class GroovyThrowStatementGenerator<K> extends GroovyElementGenerator<K> {

    public static GroovyModelElement getElement(final ASTNode element, final LineToOffsetConverter offsetConverter, final String objectContent) {

        ThrowStatement rootStatement = (ThrowStatement) element;

        int begin = offsetConverter.getAbsoluteStartOffset(rootStatement);
        int end = offsetConverter.getAbsoluteStopOffset(rootStatement);

        GroovyThrowStatement statement = new GroovyThrowStatement(begin, end);

        // The thrown value can be any expression, so the general GroovyExpressionGenerator handles
        // it, and its result is cast to GroovyModelExpression.
        GroovyModelExpression expression = (GroovyModelExpression) GroovyExpressionGenerator.getElement(rootStatement.getExpression(), offsetConverter, objectContent);
        statement.setExpression(expression);
        // Copying the label keeps a labelled throw identifiable in the model; the value is copied
        // exactly as the AST reports it.
        statement.setStatementLabel(rootStatement.getStatementLabel());

        return statement;
    }

}
