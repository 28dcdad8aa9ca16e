/*
 * An Elvis-operator subtype of the ternary operator expression. Its getChildren override returns
 * the immutable empty list, so tree walks do not go into it.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.Collections;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;

public class GroovyElvisOperatorExpression extends GroovyTernaryOperatorExpression {
    public GroovyElvisOperatorExpression(int startOffset, int stopOffset) {
        super(startOffset, stopOffset);
    }

    @Override
    public List<GroovyModelElement> getChildren() {
        return Collections.emptyList();
    }
}
