/*
 * Models a method's declared return type and holds the type name as text. Its name offsets span
 * the whole element bounds, and it reports no children.
 */
package pl.com.obtalor.jpalio.model.groovy.element;

import java.util.Collections;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;

public class GroovyReturnType extends GroovyModelElement {

    private String classType = "void"; // full selectable type name eg. "java.util.ArrayList<MyObject>"

    public GroovyReturnType(int startOffset, int stopOffset, String classType) {
        setElementBounds(startOffset, stopOffset);
        // The argument replaces the "void" default, so a null argument leaves the type null.
        this.classType = classType;
    }

    @Override
    public int getNameStartOffset() {
        return getElementStart();
    }

    @Override
    public int getNameEndOffset() {
        return getElementEnd();
    }

    @Override
    public String toString() {
        // Uses getName, which the constructor here never sets.
        return getName();
    }

    public String getClassType() {
        return classType;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    @Override
    public List<GroovyModelElement> getChildren() {
        return Collections.emptyList();
    }

}
