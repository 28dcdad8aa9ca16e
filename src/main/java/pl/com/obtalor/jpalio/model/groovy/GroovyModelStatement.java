/*
 * Base for statements that own a mutable child list, which the tree walks over getChildren descend
 * through. getChildren returns the list itself rather than a copy.
 */
package pl.com.obtalor.jpalio.model.groovy;

import java.util.ArrayList;
import java.util.List;

public abstract class GroovyModelStatement extends GroovyModelElement {

    protected final List<GroovyModelElement> children;

    public GroovyModelStatement() {
        this.children = new ArrayList<GroovyModelElement>(3);
    }


    @Override
    public List<GroovyModelElement> getChildren() {
        return children;
    }

    public void addChild(GroovyModelElement parameter) {
        children.add(parameter);
    }

    public void addChildren(List<GroovyModelElement> parameters) {
        children.addAll(parameters);
    }
}
