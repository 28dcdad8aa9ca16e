/*
 * Stores the library, name, icon and outline point count shared by templates; DefaultSchema
 * collects that many clicked points before calling instantiate.
 */
package torn.schema.util;

import javax.swing.Icon;

import torn.schema.SymbolLibrary;
import torn.schema.Template;

/**
 * A template with its library, name, icon and the number of points it takes.
 */
public abstract class AbstractTemplate implements Template {

    /**
     * Protected so subclasses can reach the library when building their elements.
     */
    protected final SymbolLibrary library;
    private final String name;
    private final Icon icon;
    /**
     * DefaultSchema instantiates the template as soon as this many points are collected; a count
     * of 1 places it on a single press.
     */
    private final int outlinePointCount;

    public AbstractTemplate(SymbolLibrary library, String name, Icon icon, int outlinePointCount) {
        this.library = library;
        this.name = name;
        this.icon = icon;
        this.outlinePointCount = outlinePointCount;
    }

    public SymbolLibrary getLibrary() {
        return library;
    }

    public String getName() {
        return name;
    }

    public Icon getIcon() {
        return icon;
    }

    public int getOutlinePointCount() {
        return outlinePointCount;
    }
}
