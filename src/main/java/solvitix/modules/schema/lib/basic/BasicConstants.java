/*
 * Holds the basic symbol library's constants: a localized name, a fixed description, an icon and
 * the tag names its elements use.
 */
package solvitix.modules.schema.lib.basic;

import javax.swing.Icon;

import solvitix.util.Language;

import torn.schema.util.SchemaConstants;
import torn.util.ResourceManager;

public interface BasicConstants extends SchemaConstants
{
    String LIBRARY_NAME = Language.getText("schema.lib.basic.name");

    String LIBRARY_DESCRIPTION = "Biblioteka uniwersalnych symboli";

    Icon DESCRIPTION_ICON = ResourceManager.getIcon("basic/description.png");

    //tags
    String DESCRIPTION_PANE = "DescriptionPane";
    String CONTENT = "content";
}
