/*
 * Holds one generics type entry: source bounds, optional upper bounds, lower bound and type, and
 * three flags. Every reference starts null and every flag false until set. The getters return the
 * stored objects directly, so the upper bounds array is shared with the caller.
 */
package pl.com.obtalor.jpalio.model.groovy.element;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;

public class GroovyGenericsType extends GroovyModelElement {

    /**
     * Null until setUpperBounds is called, so callers must check it before reading its length.
     */
    private GroovyClass[] upperBounds;
    private GroovyClass lowerBound;

    private GroovyClass type;

    private boolean placeholder;
    private boolean resolved;

    private boolean wildcard;


    /**
     * Only the bounds are set here; the type and the bound references need their setters.
     */
    public GroovyGenericsType(int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
    }

    public GroovyClass[] getUpperBounds() {
        return upperBounds;
    }

    public void setUpperBounds(GroovyClass[] upperBounds) {
        this.upperBounds = upperBounds;
    }

    public GroovyClass getLowerBound() {
        return lowerBound;
    }

    public void setLowerBound(GroovyClass lowerBound) {
        this.lowerBound = lowerBound;
    }

    public GroovyClass getType() {
        return type;
    }

    public void setType(GroovyClass type) {
        this.type = type;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }

    public boolean isResolved() {
        return resolved;
    }

    public void setResolved(boolean resolved) {
        this.resolved = resolved;
    }

    public boolean isWildcard() {
        return wildcard;
    }

    public void setWildcard(boolean wildcard) {
        this.wildcard = wildcard;
    }

}
