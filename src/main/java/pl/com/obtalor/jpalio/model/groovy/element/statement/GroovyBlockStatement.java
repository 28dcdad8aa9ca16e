/*
 * Models a braced block of statements covering a source offset range, with its own ordered
 * statement list alongside the inherited children list; toString prints a fixed placeholder
 * instead of the contents.
 */
package pl.com.obtalor.jpalio.model.groovy.element.statement;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelStatement;

public class GroovyBlockStatement extends GroovyModelStatement {

    private List<GroovyModelStatement> statements;

    public GroovyBlockStatement(int startOffset, int stopOffset) {
        this.setElementBounds(startOffset, stopOffset);

        this.statements = new ArrayList<>(10);
    }

    @Override
    public String toString() {
        return "{...}";
    }

    public List<GroovyModelStatement> getStatements() {
        return statements;
    }

    public void setStatements(List<GroovyModelStatement> statements) {
        this.statements = statements;
    }

    /**
     * Builds a fresh list sized for both sources and places the block's statements before the
     * inherited children; changing the result does not alter either source list.
     */
    @Override
    public List<GroovyModelElement> getChildren() {
        List<GroovyModelElement> elements = new ArrayList<GroovyModelElement>(statements.size() + this.children.size());
        elements.addAll(statements);
        elements.addAll(this.children);
        return elements;
    }

}
