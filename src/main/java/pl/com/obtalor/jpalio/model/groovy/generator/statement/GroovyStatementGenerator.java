/*
 * Maps a Groovy AST statement node to this project's model statement by testing its runtime type
 * against a fixed chain of statement kinds and handing it to the generator for that kind. Each
 * delegate receives the same offset converter and source text. Delegates such as the switch and
 * try-catch generators call back into this dispatcher for nested statements, so a whole statement
 * tree is converted by mutual recursion. Kinds outside the chain are reported on standard error
 * and produce null, which callers must be ready to receive.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.statement;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.stmt.AssertStatement;
import org.codehaus.groovy.ast.stmt.BlockStatement;
import org.codehaus.groovy.ast.stmt.BreakStatement;
import org.codehaus.groovy.ast.stmt.CaseStatement;
import org.codehaus.groovy.ast.stmt.CatchStatement;
import org.codehaus.groovy.ast.stmt.ContinueStatement;
import org.codehaus.groovy.ast.stmt.DoWhileStatement;
import org.codehaus.groovy.ast.stmt.EmptyStatement;
import org.codehaus.groovy.ast.stmt.ExpressionStatement;
import org.codehaus.groovy.ast.stmt.ForStatement;
import org.codehaus.groovy.ast.stmt.IfStatement;
import org.codehaus.groovy.ast.stmt.ReturnStatement;
import org.codehaus.groovy.ast.stmt.Statement;
import org.codehaus.groovy.ast.stmt.SwitchStatement;
import org.codehaus.groovy.ast.stmt.SynchronizedStatement;
import org.codehaus.groovy.ast.stmt.ThrowStatement;
import org.codehaus.groovy.ast.stmt.TryCatchStatement;
import org.codehaus.groovy.ast.stmt.WhileStatement;
import org.codehaus.groovy.classgen.BytecodeSequence;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelStatement;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

public class GroovyStatementGenerator<K> extends GroovyElementGenerator<K> {

    /**
     * Every branch passes the node unchanged, together with offsetConverter and objectContent, and
     * casts the delegate's result to GroovyModelStatement. A delegate that returned any other
     * model type would raise ClassCastException at that cast.
     */
    public static GroovyModelElement getElement(final ASTNode element, final LineToOffsetConverter offsetConverter, final String objectContent) {

        // This unchecked cast means a node that is not a Statement fails here with
        // ClassCastException before any dispatch happens.
        Statement statement = (Statement) element;

        GroovyModelStatement groovyModelStatement = null;
        // Only the first matching branch runs, so a new kind that extends one already listed must
        // be tested above its parent, or the parent's generator will take it. The AssertStatement
        // test reads element rather than statement, but both refer to the same object.
        if (element instanceof AssertStatement) {
            groovyModelStatement = (GroovyModelStatement) GroovyAssertStatementGenerator.getElement(statement, offsetConverter, objectContent);

        } else if (statement instanceof ExpressionStatement) {
            groovyModelStatement = (GroovyModelStatement) GroovyExpressionStatementGenerator.getElement(statement, offsetConverter, objectContent);

        } else if (statement instanceof ForStatement) {
            groovyModelStatement = (GroovyModelStatement) GroovyForStatementGenerator.getElement(statement, offsetConverter, objectContent);

        } else if (statement instanceof ContinueStatement) {
            groovyModelStatement = (GroovyModelStatement) GroovyContinueStatementGenerator.getElement(statement, offsetConverter, objectContent);

        } else if (statement instanceof DoWhileStatement) {
            groovyModelStatement = (GroovyModelStatement) GroovyDoWhileStatementGenerator.getElement(statement, offsetConverter, objectContent);

        } else if (statement instanceof WhileStatement) {
            groovyModelStatement = (GroovyModelStatement) GroovyWhileStatementGenerator.getElement(statement, offsetConverter, objectContent);

        } else if (statement instanceof IfStatement) {
            groovyModelStatement = (GroovyModelStatement) GroovyIfStatementGenerator.getElement(statement, offsetConverter, objectContent);

        } else if (statement instanceof SwitchStatement) {
            groovyModelStatement = (GroovyModelStatement) GroovySwitchStatementGenerator.getElement(statement, offsetConverter, objectContent);

        } else if (statement instanceof TryCatchStatement) {
            groovyModelStatement = (GroovyModelStatement) GroovyTryCatchStatementGenerator.getElement(statement, offsetConverter, objectContent);

        } else if (statement instanceof ReturnStatement) {
            groovyModelStatement = (GroovyModelStatement) GroovyReturnStatementGenerator.getElement(statement, offsetConverter, objectContent);

        } else if (statement instanceof BreakStatement) {
            groovyModelStatement = (GroovyModelStatement) GroovyBreakStatementGenerator.getElement(statement, offsetConverter, objectContent);

        } else if (statement instanceof CatchStatement) {
            groovyModelStatement = (GroovyModelStatement) GroovyCatchStatementGenerator.getElement(statement, offsetConverter, objectContent);

        } else if (statement instanceof SynchronizedStatement) {
            groovyModelStatement = (GroovyModelStatement) GroovySynchronizedStatementGenerator.getElement(statement, offsetConverter, objectContent);

        } else if (statement instanceof EmptyStatement) {
            groovyModelStatement = (GroovyModelStatement) GroovyEmptyStatementGenerator.getElement(statement, offsetConverter, objectContent);

        } else if (statement instanceof BlockStatement) {
            groovyModelStatement = (GroovyModelStatement) GroovyBlockStatementGenerator.getElement(statement, offsetConverter, objectContent);

        } else if (statement instanceof ThrowStatement) {
            groovyModelStatement = (GroovyModelStatement) GroovyThrowStatementGenerator.getElement(statement, offsetConverter, objectContent);

        } else if (statement instanceof BytecodeSequence) {
            groovyModelStatement = (GroovyModelStatement) GroovyBytecodeSequenceGenerator.getElement(statement, offsetConverter, objectContent);

        } else if (statement instanceof CaseStatement) {
            groovyModelStatement = (GroovyModelStatement) GroovyCaseStatementGenerator.getElement(statement, offsetConverter, objectContent);

        } else {
            // An unknown kind, such as a Groovy statement subclass absent from this chain, is
            // logged with its label and leaves groovyModelStatement null, so no exception is
            // thrown for it.
            System.err.println("No such statement: " + statement.getStatementLabel());
        }

        // Null here means the kind was not recognised. The switch and try-catch generators drop
        // null case and catch results, but they store a null default or finally result as is.
        return groovyModelStatement;
    }

}
