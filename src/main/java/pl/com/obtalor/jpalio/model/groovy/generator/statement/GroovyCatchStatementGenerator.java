/*
 * Converts a Groovy catch clause into GroovyCatchStatement. The caught variable goes through the
 * parameter generator, the handler body becomes a block through GroovyBlockStatementGenerator, and
 * the statement label is copied.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.statement;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.stmt.CatchStatement;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyParameter;
import pl.com.obtalor.jpalio.model.groovy.element.statement.GroovyBlockStatement;
import pl.com.obtalor.jpalio.model.groovy.element.statement.GroovyCatchStatement;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyParameterGenerator;

public class GroovyCatchStatementGenerator<K> extends GroovyElementGenerator<K> {

    public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent) {
        CatchStatement rootStatement = (CatchStatement) element;

        int startOffset = offsetConverter.getAbsoluteStartOffset(rootStatement);
        int stopOffset = offsetConverter.getAbsoluteStopOffset(rootStatement);

        GroovyCatchStatement statement = new GroovyCatchStatement(startOffset, stopOffset);
        // The exception variable is handed to the parameter generator and its result is cast to
        // GroovyParameter, so that generator must return this type for catch variables.
        GroovyParameter variable = (GroovyParameter) GroovyParameterGenerator.getElement(rootStatement.getVariable(), offsetConverter, objectContent);
        statement.setVariable(variable);
        // As with case bodies, the handler code is sent directly to the block generator and must
        // therefore be a BlockStatement.
        GroovyBlockStatement code = (GroovyBlockStatement) GroovyBlockStatementGenerator.getElement(rootStatement.getCode(), offsetConverter, objectContent);
        statement.setCode(code);
        statement.setStatementLabel(rootStatement.getStatementLabel());
        return statement;
    }

}
