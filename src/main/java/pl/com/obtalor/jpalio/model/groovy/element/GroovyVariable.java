/*
 * Empty marker interface: among these classes GroovyParameter implements it and GroovyField does
 * not.
 */
package pl.com.obtalor.jpalio.model.groovy.element;

public interface GroovyVariable {
}
