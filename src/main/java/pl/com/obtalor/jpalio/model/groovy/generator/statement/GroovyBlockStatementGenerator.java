/*
 * Builds the model's block statement from a Groovy BlockStatement, converting each child statement
 * through GroovyStatementGenerator, which may in turn come back here for nested blocks. The case,
 * catch and for generators in this package call getElement directly to model their bodies.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.statement;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.stmt.BlockStatement;
import org.codehaus.groovy.ast.stmt.Statement;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelStatement;
import pl.com.obtalor.jpalio.model.groovy.element.statement.GroovyBlockStatement;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

public class GroovyBlockStatementGenerator<K> extends GroovyElementGenerator<K> {

    public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent) {
        BlockStatement rootStatement = (BlockStatement) element;

        int startOffset = offsetConverter.getAbsoluteStartOffset(rootStatement);
        int stopOffset = offsetConverter.getAbsoluteStopOffset(rootStatement);
        // without a position of its own, the block spans from its first to its last statement
        if ((startOffset == -1 || stopOffset == -1) && !rootStatement.getStatements().isEmpty()) {
            startOffset = offsetConverter.getAbsoluteStartOffset(rootStatement.getStatements().get(0));
            stopOffset = offsetConverter.getAbsoluteStopOffset(rootStatement.getStatements().get(rootStatement.getStatements().size() - 1));
        }

        GroovyBlockStatement statement = new GroovyBlockStatement(startOffset, stopOffset);
        List<GroovyModelStatement> statements = getStatements(rootStatement, offsetConverter, objectContent);
        statement.setStatements(statements);
        return statement;
    }

    /**
     * Returns the children in source order, one model statement per AST statement, and an empty
     * block yields an empty list. Each dispatcher result is cast, so a result of another type
     * throws ClassCastException.
     */
    public static List<GroovyModelStatement> getStatements(BlockStatement rootStatement, LineToOffsetConverter offsetConverter, String objectContent) {
        List<GroovyModelStatement> statements = new ArrayList<>(1);
        for (Statement statement : rootStatement.getStatements()) {
            GroovyModelStatement groovyModelStatement = (GroovyModelStatement) GroovyStatementGenerator.getElement(statement, offsetConverter, objectContent);
            statements.add(groovyModelStatement);
        }
        return statements;
    }
}
