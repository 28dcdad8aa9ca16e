package solvitix.editor.features;

/**
 * <code>Feature</code> jest interfejsem zaznaczającym.
 */
public interface Feature {
}
