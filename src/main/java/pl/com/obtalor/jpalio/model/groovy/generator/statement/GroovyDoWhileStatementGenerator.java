/*
 * Maps a Groovy do-while node to GroovyDoWhileStatement, storing only the absolute start and stop
 * offsets taken from the LineToOffsetConverter.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.statement;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.stmt.DoWhileStatement;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.element.statement.GroovyDoWhileStatement;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

public class GroovyDoWhileStatementGenerator<K> extends GroovyElementGenerator<K> {

    public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent) {
        DoWhileStatement rootStatement = (DoWhileStatement) element;

        int startOffset = offsetConverter.getAbsoluteStartOffset(rootStatement);
        int stopOffset = offsetConverter.getAbsoluteStopOffset(rootStatement);

        // The returned element has no condition or loop body attached, so code that walks the
        // model sees this loop as a leaf covering its source range.
        return new GroovyDoWhileStatement(startOffset, stopOffset);
    }

}
