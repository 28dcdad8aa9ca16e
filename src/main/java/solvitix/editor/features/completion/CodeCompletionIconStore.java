/*
 * Holds the shared icons for completion entries, loaded once through ResourceManager when the
 * class initialises, from paths under bullets, cool and small.
 */
package solvitix.editor.features.completion;

import javax.swing.Icon;

import torn.util.ResourceManager;

public class CodeCompletionIconStore {
    public static final Icon FUNCTION_ICON = ResourceManager.getIcon("bullets/function.png");
    public static final Icon GLOBAL_VARIABLE_ICON = ResourceManager.getIcon("bullets/globalVariable.png");
    public static final Icon LOCAL_VARIABLE_ICON = ResourceManager.getIcon("bullets/localVariable.png");
    public static final Icon KEYWORD_ICON = ResourceManager.getIcon("bullets/keyword.png");
    public static final Icon OBJECT_ICON = ResourceManager.getIcon("cool/objects.png");
    public static final Icon FOLDER_ICON = ResourceManager.getIcon("small/folder.png");
    public static final Icon MODULE_ICON = ResourceManager.getIcon("bullets/module.png");
}
