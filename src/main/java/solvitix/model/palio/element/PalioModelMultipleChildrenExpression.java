/*
 * Base for expressions that hold an ordered list of child expressions. Subclasses append through
 * addChild or addChildren, and getChildren returns the live list itself.
 */
package solvitix.model.palio.element;

import java.util.ArrayList;
import java.util.List;

import solvitix.model.palio.PalioModelExpression;

public abstract class PalioModelMultipleChildrenExpression extends PalioModelExpression {

    private final List<PalioModelExpression> children = new ArrayList<>(3);

    @Override
    public List<PalioModelExpression> getChildren() {
        return children;
    }

    protected void addChild(PalioModelExpression parameter) {
        children.add(parameter);
    }

    protected void addChildren(List<PalioModelExpression> parameters) {
        children.addAll(parameters);
    }
}
