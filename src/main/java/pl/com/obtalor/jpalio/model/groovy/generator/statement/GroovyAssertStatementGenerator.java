/*
 * Converts a Groovy AST assert statement into the model's GroovyAssertStatement, keeping its
 * absolute start and stop offsets from the LineToOffsetConverter. The condition goes through the
 * boolean-expression generator and the message through the constant-expression generator, and each
 * gets the same converter and source text.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.statement;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.stmt.AssertStatement;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyBooleanExpression;
import pl.com.obtalor.jpalio.model.groovy.element.statement.GroovyAssertStatement;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.expression.GroovyBooleanExpressionGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.expression.GroovyConstantExpressionGenerator;

public class GroovyAssertStatementGenerator<K> extends GroovyElementGenerator<K> {

    public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent) {
        // The cast throws ClassCastException when the caller passes any node other than an
        // AssertStatement, so only assert nodes may be routed here.
        AssertStatement rootStatement = (AssertStatement) element;

        int startOffset = offsetConverter.getAbsoluteStartOffset(rootStatement);
        int stopOffset = offsetConverter.getAbsoluteStopOffset(rootStatement);
        GroovyAssertStatement statement = new GroovyAssertStatement(startOffset, stopOffset);
        statement.setBooleanExpression((GroovyBooleanExpression) GroovyBooleanExpressionGenerator.getElement(
                rootStatement.getBooleanExpression(), offsetConverter, objectContent));
        // The message result is cast only to the general expression type, so any model expression
        // the constant generator returns is accepted.
        statement.setMessageExpression((GroovyModelExpression) GroovyConstantExpressionGenerator.getElement(
                rootStatement.getMessageExpression(), offsetConverter, objectContent));
        return statement;
    }

}
