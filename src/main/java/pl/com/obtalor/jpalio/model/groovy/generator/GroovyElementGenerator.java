/*
 * Base of the generators; its helper returns the first index of a name within an element's source
 * slice, or -1 if the name is absent or either argument is null.
 */
package pl.com.obtalor.jpalio.model.groovy.generator;

public abstract class GroovyElementGenerator<K> {
	
	public static int getNameRelativeStartOffset(String srcCode, String name) {
		return ((srcCode != null) && (name != null)) ? srcCode.indexOf(name) : -1;
	}
	
}
