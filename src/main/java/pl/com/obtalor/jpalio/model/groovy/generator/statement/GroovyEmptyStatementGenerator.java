/*
 * Wraps a Groovy EmptyStatement as GroovyEmptyStatement with its absolute offsets and statement
 * label.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.statement;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.stmt.EmptyStatement;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.element.statement.GroovyEmptyStatement;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

public class GroovyEmptyStatementGenerator<K> extends GroovyElementGenerator<K> {

    public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent) {
        EmptyStatement rootStatement = (EmptyStatement) element;

        int startOffset = offsetConverter.getAbsoluteStartOffset(rootStatement);
        int stopOffset = offsetConverter.getAbsoluteStopOffset(rootStatement);

        GroovyEmptyStatement statement = new GroovyEmptyStatement(startOffset, stopOffset);
        // Apart from the offsets, the statement label is the only data carried over, so a labelled
        // empty statement keeps its label in the model and has no children.
        statement.setStatementLabel(rootStatement.getStatementLabel());
        return statement;
    }

}
