/*
 * Builds GroovyCaseStatement from a switch case node: its offsets, its match expression through
 * the general expression generator, and its body through the block generator.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.statement;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.stmt.CaseStatement;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.statement.GroovyBlockStatement;
import pl.com.obtalor.jpalio.model.groovy.element.statement.GroovyCaseStatement;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.expression.GroovyExpressionGenerator;

public class GroovyCaseStatementGenerator<K> extends GroovyElementGenerator<K> {

    public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent) {
        CaseStatement rootStatement = (CaseStatement) element;

        int startOffset = offsetConverter.getAbsoluteStartOffset(rootStatement);
        int stopOffset = offsetConverter.getAbsoluteStopOffset(rootStatement);

        GroovyCaseStatement statement = new GroovyCaseStatement(startOffset, stopOffset);

        // The general expression dispatcher is used here, so any kind of case value expression is
        // accepted as long as it comes back as a model expression.
        GroovyModelExpression groovyExpression = (GroovyModelExpression) GroovyExpressionGenerator.getElement(rootStatement.getExpression(), offsetConverter, objectContent);
        statement.setExpression(groovyExpression);

        // The body goes straight to the block generator rather than the statement dispatcher, so
        // it must be a BlockStatement, or the cast inside that generator throws
        // ClassCastException.
        GroovyBlockStatement groovyBlockExpression = (GroovyBlockStatement) GroovyBlockStatementGenerator.getElement(rootStatement.getCode(), offsetConverter, objectContent);
        statement.setCode(groovyBlockExpression);
        return statement;
    }
}
