/*
 * Models one annotation usage: its source bounds, the annotation's class node and a map from
 * member name to value expression. addMember keeps the first value seen for a name while setMember
 * overwrites, and the annotation reports no children.
 */
package pl.com.obtalor.jpalio.model.groovy.element;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;

public class GroovyAnnotation extends GroovyModelElement {

    private GroovyClass classNode;

    private final Map<String, GroovyModelExpression> members = new HashMap<String, GroovyModelExpression>(1); // String is like 'flag', GroovyModelExpression is like 'false'

    public GroovyAnnotation(int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
    }

    public GroovyClass getClassNode() {
        return classNode;
    }

    public void setClassNode(GroovyClass classNode) {
        this.classNode = classNode;
    }

    /**
     * Returns the live map, so changes made through it alter this annotation.
     */
    public Map<String, GroovyModelExpression> getMembers() {
        return members;
    }

    public GroovyModelExpression getMember(String name) {
        return members.get(name);
    }

    public void addMember(String name, GroovyModelExpression value) throws Exception {
        // an already present member keeps its first value
        GroovyModelExpression oldValue = members.get(name);
        // A name mapped to a null value also counts as absent here and gets replaced.
        if (oldValue == null)
            members.put(name, value);
    }

    public void setMember(String name, GroovyModelExpression value) {
        members.put(name, value);
    }

    @Override
    public List<GroovyModelElement> getChildren() {
        // Members are not exposed as children.
        return Collections.emptyList();
    }

}
