/*
 * Models logical negation of a single operand that is fixed at construction. getChildren wraps
 * that operand in a one-element list, the name prefixes the operand's name with "!", and the
 * result class is always Boolean.
 */
package pl.com.obtalor.jpalio.model.palio.element.superPalio;

import java.util.Collections;
import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.palio.SharedPalioClassInfo;
import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;

/**
 * Logical negation.
 *
 */
public class SuperPalioModelNegation extends PalioModelExpression {
    /**
     * Final and set only in the constructor, so the cached children list never goes stale and has
     * no setter to clear it.
     */
    private final PalioModelExpression expression;
    private List<PalioModelExpression> children;

    public SuperPalioModelNegation(PalioModelExpression expression, int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
        this.expression = expression;
    }

    @Override
    public boolean isSuperPalio() {
        return true;
    }

    public PalioModelExpression getExpression() {
        return expression;
    }

    @Override
    public List<PalioModelExpression> getChildren() {
        if (children == null) {
            // singletonList is immutable and always has exactly one element, even when the operand
            // is null.
            children = Collections.singletonList(expression);
        }
        return children;
    }

    @Override
    public String toString() {
        return "!";
    }

    @Override
    public String getName() {
        // Prefixes the operand's name with "!", e.g. !a.
        return toString() + getChildren().get(0).getName();
    }

    @Override
    public PalioClassInfo getResultClass() throws ModelClassRegistryException {
        // Boolean is returned without inspecting the operand's type.
        return SharedPalioClassInfo.getClassBoolean();
    }
}
