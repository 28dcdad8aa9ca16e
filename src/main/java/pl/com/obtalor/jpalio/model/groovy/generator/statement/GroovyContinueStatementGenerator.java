/*
 * Turns a Groovy continue statement into GroovyContinueStatement, recording its absolute offsets
 * and both its labels.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.statement;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.stmt.ContinueStatement;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.element.statement.GroovyContinueStatement;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

public class GroovyContinueStatementGenerator<K> extends GroovyElementGenerator<K> {

    public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent) {
        ContinueStatement rootStatement = (ContinueStatement) element;

        int startOffset = offsetConverter.getAbsoluteStartOffset(rootStatement);
        int stopOffset = offsetConverter.getAbsoluteStopOffset(rootStatement);

        GroovyContinueStatement statement = new GroovyContinueStatement(startOffset, stopOffset);
        // The target label, which names the loop to continue, is set separately from any label
        // written on the continue statement itself. Both are copied as the AST node returns them.
        statement.setLabel(rootStatement.getLabel());
        statement.setStatementLabel(rootStatement.getStatementLabel());
        return statement;
    }

}
