/*
 * Abstract root whose subclasses must implement compareTo for the declared Comparable.
 */
package pl.com.obtalor.jpalio.lang.classes.groovy;

public abstract class GroovyClassInfo implements Comparable<GroovyClassInfo> {
}
