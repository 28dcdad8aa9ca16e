/*
 * Models a bytecode sequence as a leaf node that records only its source offset range and reports
 * no children.
 */
package pl.com.obtalor.jpalio.model.groovy.element.statement;

import java.util.Collections;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelStatement;

public class GroovyBytecodeSequence extends GroovyModelStatement {

    public GroovyBytecodeSequence(int startOffset, int stopOffset) {
        this.setElementBounds(startOffset, stopOffset);
    }

    /**
     * An immutable empty list; adding to it throws.
     */
    @Override
    public List<GroovyModelElement> getChildren() {
        return Collections.emptyList();
    }

}
