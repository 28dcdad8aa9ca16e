/*
 * Base node of a source model tree. Each element records a start and end offset into the text and
 * a parent link, and lists its children, which stay empty unless a subclass overrides getChildren.
 * Parent links are set apart from getChildren, so upward walks reach only parents given through
 * setParent.
 */
package pl.com.obtalor.jpalio.model;

import java.util.Collections;
import java.util.List;

public abstract class AbstractModelElement {
    
    private int elementStart;
    private int elementEnd;
    
    public void setElementBounds(int start, int end) {
        elementStart = start;
        elementEnd = end;
    }
    
    public int getElementStart() {
        return elementStart;
    }
    
    public int getElementEnd() {
        return elementEnd;
    }
    
    /**
     * With bounds never set, both offsets are zero and so the length is zero.
     */
    public int getElementLength() {
        return elementEnd - elementStart;
    }
    
    public abstract String getName();
    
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
