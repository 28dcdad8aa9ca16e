/*
 * Member-less subtype of Feature, implemented by the font-size, tab-replacement and search
 * features.
 */
package solvitix.editor.features;

public interface MultiLanguageFeature extends Feature
{
}
