/*
 * Empty class with no fields, constructors or methods of its own.
 */
package solvitix.editor.features.i18n;

public class NewLanguageDialog
{
}
