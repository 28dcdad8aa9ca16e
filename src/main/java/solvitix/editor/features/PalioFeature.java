/*
 * Member-less subtype of Feature, implemented by the marker and multiple-content features.
 */
package solvitix.editor.features;

public interface PalioFeature extends Feature
{
}
