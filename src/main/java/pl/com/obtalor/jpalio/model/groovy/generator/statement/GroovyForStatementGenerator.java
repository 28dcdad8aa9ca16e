/*
 * Builds GroovyForStatement from a Groovy for loop: offsets from the converter, the iterated
 * collection through the expression dispatcher, and the loop body through the block generator.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.statement;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.stmt.ForStatement;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.statement.GroovyBlockStatement;
import pl.com.obtalor.jpalio.model.groovy.element.statement.GroovyForStatement;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.expression.GroovyExpressionGenerator;

public class GroovyForStatementGenerator<K> extends GroovyElementGenerator<K> {

    public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent) {
        ForStatement rootStatement = (ForStatement) element;

        int startOffset = offsetConverter.getAbsoluteStartOffset(rootStatement);
        int stopOffset = offsetConverter.getAbsoluteStopOffset(rootStatement);

        GroovyForStatement statement = new GroovyForStatement(startOffset, stopOffset);
        // For a loop such as for (x in list), the collection expression is the list being
        // iterated. It is converted with the same converter and source text as the loop.
        statement.setCollectionExpression((GroovyModelExpression) GroovyExpressionGenerator.getElement(rootStatement.getCollectionExpression(),
                                                                                                       offsetConverter, objectContent));
        // The loop body is passed directly to the block generator and cast to
        // GroovyBlockStatement, so a body that is not a BlockStatement throws ClassCastException
        // in that generator.
        statement.setLoopBlock((GroovyBlockStatement) GroovyBlockStatementGenerator.getElement(rootStatement.getLoopBlock(), offsetConverter, objectContent));
        return statement;
    }

}
