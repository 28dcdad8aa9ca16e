/*
 * Converts a Groovy if statement into GroovyIfStatement with its offsets, its condition and both
 * branches. The condition goes through the expression dispatcher, while each branch goes back
 * through GroovyStatementGenerator, so nested ifs and blocks are converted recursively.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.statement;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.stmt.IfStatement;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelStatement;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyBooleanExpression;
import pl.com.obtalor.jpalio.model.groovy.element.statement.GroovyIfStatement;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.expression.GroovyExpressionGenerator;

public class GroovyIfStatementGenerator<K> extends GroovyElementGenerator<K> {

    public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent) {
        IfStatement rootStatement = (IfStatement) element;

        int startOffset = offsetConverter.getAbsoluteStartOffset(rootStatement);
        int stopOffset = offsetConverter.getAbsoluteStopOffset(rootStatement);

        GroovyIfStatement statement = new GroovyIfStatement(startOffset, stopOffset);
        // The dispatcher's result is cast to GroovyBooleanExpression, so the condition must be
        // modelled as a boolean expression, or ClassCastException is thrown.
        GroovyBooleanExpression groovyModelExpression = (GroovyBooleanExpression) GroovyExpressionGenerator.getElement(rootStatement.getBooleanExpression(),
                                                                                                                       offsetConverter, objectContent);
        statement.setBooleanExpression(groovyModelExpression);
        // The branches use the statement dispatcher rather than the block generator, so either
        // branch may be any kind of statement, not only a block.
        statement.setIfBlock((GroovyModelStatement) GroovyStatementGenerator.getElement(rootStatement.getIfBlock(), offsetConverter, objectContent));
        statement.setElseBlock((GroovyModelStatement) GroovyStatementGenerator.getElement(rootStatement.getElseBlock(), offsetConverter, objectContent));
        return statement;
    }
}
