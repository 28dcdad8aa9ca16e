package pl.com.obtalor.jpalio.model.groovy.element.expression;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;

/**
 * A literal other than a string (number, boolean, null, ...); its source text is its name.
 */
public class GroovyConstantExpression extends GroovyModelExpression {

    /**
     * The name is the literal's source text; no value is parsed from it.
     */
    public GroovyConstantExpression(int startOffset, int stopOffset, String textContent) {
        setElementBounds(startOffset, stopOffset);
        setName(textContent);
    }
}
