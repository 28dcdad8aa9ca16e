package solvitix.editor.features;

/**
 * <code>GroovyFeature</code> jest interfejsem który oznacza że dana cecha może
 * dotyczyć tekstu napisanego w języku groovy
 */
public interface GroovyFeature extends Feature {

}
