/*
 * Builds GroovyReturnStatement from a Groovy return statement, copying its offsets and statement
 * label and converting the returned expression through the expression dispatcher.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.statement;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.stmt.ReturnStatement;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.element.statement.GroovyReturnStatement;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.expression.GroovyExpressionGenerator;

public class GroovyReturnStatementGenerator<K> extends GroovyElementGenerator<K> {

    public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent) {
        ReturnStatement rootStatement = (ReturnStatement) element;

        int startOffset = offsetConverter.getAbsoluteStartOffset(rootStatement);
        int stopOffset = offsetConverter.getAbsoluteStopOffset(rootStatement);

        GroovyReturnStatement statement = new GroovyReturnStatement(startOffset, stopOffset);
        statement.setStatementLabel(rootStatement.getStatementLabel());
        // The returned value is stored as a plain GroovyModelElement with no cast, so whatever the
        // expression dispatcher produces is accepted. Setting the label first has no effect on
        // this step, since the two do not depend on each other.
        GroovyModelElement groovyExpression = GroovyExpressionGenerator.getElement(rootStatement.getExpression(), offsetConverter, objectContent);
        statement.setElement(groovyExpression);
        return statement;
    }

}
