/*
 * Builds the model form of a try-catch statement. It records the absolute source span, converts
 * the try body as a block, and converts each catch clause in source order. It then converts the
 * finally part through the general statement dispatcher and copies the statement label.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.statement;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.stmt.CatchStatement;
import org.codehaus.groovy.ast.stmt.TryCatchStatement;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelStatement;
import pl.com.obtalor.jpalio.model.groovy.element.statement.GroovyBlockStatement;
import pl.com.obtalor.jpalio.model.groovy.element.statement.GroovyCatchStatement;
import pl.com.obtalor.jpalio.model.groovy.element.statement.GroovyTryCatchStatement;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

public class GroovyTryCatchStatementGenerator<K> extends GroovyElementGenerator<K> {

    public static GroovyModelElement getElement(final ASTNode element, final LineToOffsetConverter offsetConverter, final String objectContent) {

        TryCatchStatement rootStatement = (TryCatchStatement) element;

        int begin = offsetConverter.getAbsoluteStartOffset(rootStatement);
        int end = offsetConverter.getAbsoluteStopOffset(rootStatement);

        GroovyTryCatchStatement statement = new GroovyTryCatchStatement(begin, end);

        // The try body is cast to GroovyBlockStatement, so the block generator must return a block
        // model for it.
        GroovyBlockStatement tryStatement = (GroovyBlockStatement) GroovyBlockStatementGenerator.getElement(rootStatement.getTryStatement(), offsetConverter, objectContent);
        statement.setTryStatement(tryStatement);

        // Capacity five is only an initial size. Catch clauses whose generator returns null are
        // left out, so two clauses with one null result give a one-element list.
        List<GroovyCatchStatement> groovyCatchStatements = new ArrayList<>(5);
        for (CatchStatement catchStatement: rootStatement.getCatchStatements()) {
            GroovyCatchStatement groovyCatchStatement = (GroovyCatchStatement) GroovyCatchStatementGenerator.getElement(catchStatement, offsetConverter, objectContent);
            if (groovyCatchStatement != null) {
                groovyCatchStatements.add(groovyCatchStatement);
            }
        }
        statement.setCatchStatements(groovyCatchStatements);

        // The finally part can be any statement node, so the dispatcher picks its generator. A
        // null result, which comes from an unrecognised kind, is stored as the finally statement.
        GroovyModelStatement finallyStatement = (GroovyModelStatement) GroovyStatementGenerator.getElement(rootStatement.getFinallyStatement(), offsetConverter, objectContent);
        statement.setFinallyStatement(finallyStatement);
        statement.setStatementLabel(rootStatement.getStatementLabel());

        return statement;
    }

}
