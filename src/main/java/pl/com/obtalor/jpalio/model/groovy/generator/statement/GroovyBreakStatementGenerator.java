/*
 * Turns a Groovy break statement into GroovyBreakStatement with its absolute offsets and both
 * labels copied across.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.statement;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.stmt.BreakStatement;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.element.statement.GroovyBreakStatement;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

public class GroovyBreakStatementGenerator<K> extends GroovyElementGenerator<K> {

    public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent) {
        BreakStatement rootStatement = (BreakStatement) element;

        int startOffset = offsetConverter.getAbsoluteStartOffset(rootStatement);
        int stopOffset = offsetConverter.getAbsoluteStopOffset(rootStatement);

        GroovyBreakStatement statement = new GroovyBreakStatement(startOffset, stopOffset);
        // The label is the target the break jumps to, while the statement label is one attached to
        // the break itself. The two are stored separately, so neither overwrites the other.
        statement.setLabel(rootStatement.getLabel());
        statement.setStatementLabel(rootStatement.getStatementLabel());
        return statement;
    }

}
