/*
 * A declaration subtype of the binary expression: it reuses the operand, operator and type fields
 * and hands children handling to the superclass.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;

/**
 * Expression in form <code>left var</code> <code>=</code> <code>right value</code>
 */
public class GroovyDeclarationExpression extends GroovyBinaryExpression {

    public GroovyDeclarationExpression(int startOffset, int stopOffset) {
        super(startOffset, stopOffset);
    }

    @Override
    public List<GroovyModelElement> getChildren() {
        // Returns the parent's left-then-right pair unchanged.
        return super.getChildren();
    }
}
