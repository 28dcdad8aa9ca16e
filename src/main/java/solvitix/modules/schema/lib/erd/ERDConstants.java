/*
 * Collects the ERD library's constants: a localized name and description, icons, arrow style
 * identifiers, element type names for the standard and link variants, and tag names for stored
 * properties. The language texts and icons are fixed fields of the interface, so they are looked
 * up once, when the interface is initialized, and are shared by every class that implements or
 * reads it.
 */
package solvitix.modules.schema.lib.erd;

import javax.swing.Icon;

import solvitix.util.Language;

import torn.schema.util.SchemaConstants;
import torn.util.ResourceManager;

public interface ERDConstants extends SchemaConstants
{
    String LIBRARY_NAME = Language.getText("schema.lib.erd.name");

    String LIBRARY_DESCRIPTION = Language.getText("schema.lib.erd.description");

    /**
     * The icon paths are relative to what ResourceManager resolves; some are PNG files and others
     * GIF, so changing a file's format also means changing its path here.
     */
    Icon ADD_ICON = ResourceManager.getIcon("erd/add.png");

    Icon UP_ICON = ResourceManager.getIcon("erd/up.gif");

    Icon CLOSE_ICON = ResourceManager.getIcon("erd/close.png");

    Icon NULL_ICON = ResourceManager.getIcon("erd/null.gif");

    Icon NOT_NULL_ICON = ResourceManager.getIcon("erd/not-null.gif");

    Icon GRAY_TABLE_ICON = ResourceManager.getIcon("erd/gray-table.png");

    Icon BLUE_TABLE_ICON = ResourceManager.getIcon("erd/blue-table.png");

    Icon BLUE_CONNECTION_ICON = ResourceManager.getIcon("erd/blue-connection.png");

    Icon NOT_CASCADE_ICON = ResourceManager.getIcon("erd/not-cascade.gif");

    Icon CASCADE_ICON = ResourceManager.getIcon("erd/cascade.gif");

    Icon RED_TABLE_ICON = ResourceManager.getIcon("erd/red-table.png");

    Icon RED_CONNECTION_ICON = ResourceManager.getIcon("erd/red-connection.png");

    /**
     * These four strings name the arrow styles; as plain string keys, they must keep matching
     * wherever the styles are looked up.
     */
    String CLASSIC_ARROW = "classicArrow";
    String TRIPLE_ARROW = "tripleArrow";
    String TRIPLE_EX_ARROW = "tripleExArrow";
    String LINE_ARROW = "lineArrow";

    //STD ERD
    String VIRTUAL_TABLE = "VirtualTable";
    String STD_TABLE = "StdTable";
    String STD_CONNECTION = "StdConnection";
    String STD_ANCHOR = "StdAnchor";
    String STD_VIRTUAL_ANCHOR = "StdVirtualAnchor";

    //LINK ERD
    String LINK_TABLE = "LinkTable";
    String LINK_CONNECTION = "LinkConnection";
    String LINK_ANCHOR = "LinkAnchor";

    //tags
    String CONNECTION_PANE = "ConnectionPane";
    /**
     * Property tag names; renaming any of them changes the key under which that property is found.
     */
    String ID_NAME = "idName";
    String ID_TYPE = "idType";
    String FIELDS = "fields";
    String NOT_NULL = "notNull";
    String PANE = "pane";
    String CONNECTION = "connection";
    String FIRST_ANCHOR = "firstAnchor";
    String SECOND_ANCHOR = "secondAnchor";
    String FIRST_POINT = "firstPoint";
    String SECOND_POINT = "secondPoint";
    String CASCADE = "cascade";
    String VISIBLE = "visible";

    String LINK_TABLE_COLOR = "linkTableColor";
}
