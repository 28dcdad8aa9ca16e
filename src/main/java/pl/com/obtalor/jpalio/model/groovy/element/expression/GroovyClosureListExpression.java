/*
 * A closure-list variant of the list expression; it inherits the children handling and applies the
 * bounds again.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

public class GroovyClosureListExpression extends GroovyListExpression {

    public GroovyClosureListExpression(int startOffset, int stopOffset) {
        super(startOffset, stopOffset);
        setElementBounds(startOffset, stopOffset);
    }
}
