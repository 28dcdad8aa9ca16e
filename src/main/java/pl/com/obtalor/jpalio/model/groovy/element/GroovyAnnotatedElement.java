/*
 * Base for model elements that carry annotations and a declaring class. Annotations start as a
 * shared empty list that addAnnotation swaps for a growable list on first use, and getChildren
 * reports them as the element's children.
 */
package pl.com.obtalor.jpalio.model.groovy.element;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;

public class GroovyAnnotatedElement extends GroovyModelElement {

    private List<GroovyAnnotation> annotations = Collections.emptyList();

    private GroovyClass declaringClass;

    public List<GroovyAnnotation> getAnnotations() {
        return annotations;
    }

    /**
     * Adds each annotation in order through addAnnotation, so duplicates are kept and a null list
     * throws.
     */
    public void addAnnotations(List<GroovyAnnotation> annotations) {
        for (GroovyAnnotation node : annotations)
            addAnnotation(node);
    }

    public void addAnnotation(GroovyAnnotation value) {
        // the shared empty list is immutable, so replace it before the first add
        if (annotations.equals(Collections.emptyList()))
            annotations = new ArrayList<GroovyAnnotation>(3);

        annotations.add(value);
    }

    public GroovyClass getDeclaringClass() {
        return declaringClass;
    }

    public void setDeclaringClass(GroovyClass declaringClass) {
        this.declaringClass = declaringClass;
    }

    @Override
    public List<GroovyModelElement> getChildren() {
        // Builds a fresh list each call, so callers can change it without altering the stored
        // annotations.
        List<GroovyModelElement> elements = new ArrayList<GroovyModelElement>(annotations.size());
        elements.addAll(annotations);
        return elements;
    }
}
