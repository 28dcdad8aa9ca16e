/*
 * Handles a BytecodeSequence node by writing two lines to standard error, the second followed by
 * the whole objectContent. It then returns a GroovyBytecodeSequence that carries only the node's
 * absolute offsets and no children.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.statement;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.classgen.BytecodeSequence;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.element.statement.GroovyBytecodeSequence;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

public class GroovyBytecodeSequenceGenerator<K> extends GroovyElementGenerator<K> {

    public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent) {
        System.err.println("BytecodeSequence not implemented yet!");
        System.err.println("Send code to Jan Nowak, groovy model must be upgraded:\n" + objectContent);
        // The messages are printed before this cast, so a wrongly routed node still produces the
        // output before ClassCastException is thrown.
        BytecodeSequence rootStatement = (BytecodeSequence) element;

        int startOffset = offsetConverter.getAbsoluteStartOffset(rootStatement);
        int stopOffset = offsetConverter.getAbsoluteStopOffset(rootStatement);

        return new GroovyBytecodeSequence(startOffset, stopOffset);
    }
}
