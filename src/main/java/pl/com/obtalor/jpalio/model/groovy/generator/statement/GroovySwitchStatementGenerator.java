/*
 * Builds the model form of a switch statement. It records the node's absolute source span,
 * converts the selector expression, and converts each case in order. It then converts the default
 * branch through the general statement dispatcher.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.statement;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.stmt.CaseStatement;
import org.codehaus.groovy.ast.stmt.SwitchStatement;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelStatement;
import pl.com.obtalor.jpalio.model.groovy.element.statement.GroovyCaseStatement;
import pl.com.obtalor.jpalio.model.groovy.element.statement.GroovySwitchStatement;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.expression.GroovyExpressionGenerator;

public class GroovySwitchStatementGenerator<K> extends GroovyElementGenerator<K> {

    public static GroovyModelElement getElement(final ASTNode element, final LineToOffsetConverter offsetConverter, final String objectContent) {

        SwitchStatement rootStatement = (SwitchStatement) element;

        int begin = offsetConverter.getAbsoluteStartOffset(rootStatement);
        int end = offsetConverter.getAbsoluteStopOffset(rootStatement);

        GroovySwitchStatement statement = new GroovySwitchStatement(begin, end);

        GroovyModelExpression groovyExpression = (GroovyModelExpression) GroovyExpressionGenerator.getElement(rootStatement.getExpression(), offsetConverter, objectContent);
        statement.setExpression(groovyExpression);

        // Capacity five is only a starting size, and the list grows for more cases. Cases whose
        // generator returns null are skipped, so a switch with three cases where one yields null
        // ends up with a list of two, still in source order.
        List<GroovyCaseStatement> groovyCaseStatements = new ArrayList<>(5);
        for (CaseStatement caseStatement: rootStatement.getCaseStatements()) {
            GroovyCaseStatement groovyCaseStatement = (GroovyCaseStatement) GroovyCaseStatementGenerator.getElement(caseStatement, offsetConverter, objectContent);
            if (groovyCaseStatement != null) {
                groovyCaseStatements.add(groovyCaseStatement);
            }
        }
        statement.setCaseStatements(groovyCaseStatements);

        // The default branch may be any statement kind, so it goes through
        // GroovyStatementGenerator instead of a specific generator. A null result from that
        // dispatcher is stored unchanged.
        GroovyModelStatement defaultStatement = (GroovyModelStatement) GroovyStatementGenerator.getElement(rootStatement.getDefaultStatement(), offsetConverter, objectContent);
        statement.setDefaultStatement(defaultStatement);


        return statement;
    }

}
