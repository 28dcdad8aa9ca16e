/*
 * Static helpers that walk an AbstractModelElement tree by text offset. The deep lookup descends
 * through children whose bounds contain an offset. The range search calls that lookup across a
 * span and climbs parent links to the largest element lying wholly inside it. The sibling lookup
 * returns the element after a given one in its parent's children.
 */
package pl.com.obtalor.jpalio.model;

import java.util.ArrayList;
import java.util.List;

public class ModelSearchTools {
    
    public static List<AbstractModelElement> getModelElementsBetweenOffsets(int start, int stop, AbstractModelElement element) {
        List<AbstractModelElement> foundedElements = new ArrayList<AbstractModelElement>(1);
        // An empty or reversed range, or a negative start, yields an empty list.
        if(start < stop && start >= 0) {
            // The lookup below counts an element's end as under it, so an element ending at stop
            // is looked up at stop too; one right after another element is found only there.
            for(int offset = start; offset <= stop; offset++) {
                AbstractModelElement elementBetweenOffsets = getModelDeepElementUnderOffset(offset, element);
                if(elementBetweenOffsets != null) {
                    // Climbs while the parent also lies within start and stop, so a fully covered
                    // block is returned in place of its inner pieces.
                    while(elementBetweenOffsets.getParent() != null && 
                          elementBetweenOffsets.getParent().getElementStart() >= start &&
                          elementBetweenOffsets.getParent().getElementEnd() <= stop)
                    {
                        elementBetweenOffsets = elementBetweenOffsets.getParent();
                    }
                    if(elementBetweenOffsets.getElementStart() >= start &&
                       elementBetweenOffsets.getElementEnd() <= stop)
                    {
                        // The same element can be reached from several offsets, so it is added
                        // only once.
                        if(!foundedElements.contains(elementBetweenOffsets)) {
                            foundedElements.add(elementBetweenOffsets);
                        }
                        // Jumps to the element's end, and the loop increment resumes one past it.
                        // Example: for a span of 0 to 20 and an element at 2..8 found at offset 2,
                        // the next lookup is at 9.
                        offset = elementBetweenOffsets.getElementEnd();
                    }
                }
            }
        }
        return foundedElements;
    }
    
    /**
     * Children are checked in list order and the first with start <= location <= end wins, so at a
     * shared boundary the earlier child is chosen. Returns null when no child of the element
     * covers the location; it never returns the element itself.
     */
    public static AbstractModelElement getModelDeepElementUnderOffset(int location, AbstractModelElement element) {
        for(AbstractModelElement child : element.getChildren()) {
            if(child.getElementStart() <= location && child.getElementEnd() >= location) {
                if(!child.getChildren().isEmpty()) {
                    AbstractModelElement childOfChild = getModelDeepElementUnderOffset(location, child);
                    if(childOfChild != null) {
                        return childOfChild;
                    } else {
                        return child;
                    }
                } else {
                    return child;
                }
            }
        }
        return null;
    }
    
    /**
     * The parent must be non-null. The element is found by equals, and null is returned when it is
     * the last child or is absent.
     */
    public static AbstractModelElement getNextSibling(AbstractModelElement element) {
        final int numberOfChildren = element.getParent().getChildren().size();
        for(int i = 0; i < numberOfChildren; i++) {
            if(element.getParent().getChildren().get(i).equals(element)) {
                if(i + 1 < numberOfChildren) {
                    return element.getParent().getChildren().get(i + 1);
                } else {
                    return null;
                }
            }
        }
        return null;
    }
    
}
