/*
 * Abstract base for Groovy expressions that adds nothing to GroovyAnnotatedElement.
 */
package pl.com.obtalor.jpalio.model.groovy;

import pl.com.obtalor.jpalio.model.groovy.element.GroovyAnnotatedElement;

public abstract class GroovyModelExpression extends GroovyAnnotatedElement {
}
