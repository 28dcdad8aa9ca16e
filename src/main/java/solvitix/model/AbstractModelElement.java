/*
 * Base type for model nodes: each one records a start and end offset and an optional parent link,
 * and by default reports no children.
 */
package solvitix.model;

import java.util.Collections;
import java.util.List;

public abstract class AbstractModelElement {

    private int elementStart;

    private int elementEnd;

    public void setElementBounds(int start, int end) {
        this.elementStart = start;
        this.elementEnd = end;
    }

    public int getElementStart() {
        return elementStart;
    }

    public int getElementEnd() {
        return elementEnd;
    }

    /**
     * Plain end minus start. Both offsets are 0 until setElementBounds runs, and nothing checks
     * that end is not before start.
     */
    public int getElementLength() {
        return elementEnd - elementStart;
    }

    public List<? extends AbstractModelElement> getChildren() {
        return Collections.emptyList();
    }

    private AbstractModelElement parent = null;

    public AbstractModelElement getParent() {
        return parent;
    }

    public void setParent(AbstractModelElement parent) {
        this.parent = parent;
    }
}
