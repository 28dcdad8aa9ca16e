/*
 * Models a for loop by the expression it iterates over and the block run for each pass, over a
 * source offset range. The loop variable is not stored here, so getChildren reports only these two
 * parts.
 */
package pl.com.obtalor.jpalio.model.groovy.element.statement;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelStatement;

public class GroovyForStatement extends GroovyModelStatement {

    private GroovyModelExpression collectionExpression;
    private GroovyBlockStatement loopBlock;

    public GroovyForStatement(int startOffset, int stopOffset) {
        this.setElementBounds(startOffset, stopOffset);
    }

    public GroovyModelExpression getCollectionExpression() {
        return collectionExpression;
    }

    public void setCollectionExpression(GroovyModelExpression collectionExpression) {
        this.collectionExpression = collectionExpression;
    }

    public GroovyBlockStatement getLoopBlock() {
        return loopBlock;
    }

    public void setLoopBlock(GroovyBlockStatement loopBlock) {
        this.loopBlock = loopBlock;
    }

    /**
     * Returns a new list with the collection expression before the loop block, matching their
     * order in source; either is null if its setter was not called.
     */
    @Override
    public List<GroovyModelElement> getChildren() {
        List<GroovyModelElement> elements = new ArrayList<GroovyModelElement>(2);
        elements.add(this.collectionExpression);
        elements.add(this.loopBlock);
        return elements;
    }


}
