/*
 * Models an import declaration whose name is the import path with a trailing ".*" or "." removed.
 * The static and star flags start false and are not derived from the path, so callers set them.
 * Name offsets are counted from the element start.
 */
package pl.com.obtalor.jpalio.model.groovy.element;

import java.util.Collections;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;

public class GroovyImport extends GroovyAnnotatedElement {

    private boolean staticImport; // import and/or import static
    private boolean starImport; // "import a.b.c.*;"

    public GroovyImport(int startOffset, int stopOffset, String importPath) {
        setElementBounds(startOffset, stopOffset);
        setName(findName(importPath));
        staticImport = false;
        starImport = false;
    }

    @Override
    public int getNameStartOffset() {
        // Skips the seven characters of "import ": an element starting at 100 gives 107. The
        // offset lands on the path only when exactly one space follows the keyword.
        return getElementStart() + "import ".length();
    }

    @Override
    public int getNameEndOffset() {
        return getNameStartOffset() + getName().length();
    }

    private String findName(String importPath) {
        String name;
        // "java.util.*" gives "java.util". Only one trailing ".*" or one trailing dot is removed.
        if (importPath.endsWith(".*")) {
            name = importPath.substring(0, importPath.length() - 2);
        } else {
            if (importPath.endsWith(".")) {
                name = importPath.substring(0, importPath.length() - 1);
            } else {
                name = importPath;
            }
        }
        return name;
    }

    @Override
    public String toString() {
        return getName();
    }

    public boolean isStaticImport() {
        return staticImport;
    }

    public void setStaticImport(boolean staticImport) {
        this.staticImport = staticImport;
    }

    public boolean isStarImport() {
        return starImport;
    }

    public void setStarImport(boolean starImport) {
        this.starImport = starImport;
    }

    public List<GroovyModelElement> getChildren() {
        return Collections.emptyList();
    }
}
