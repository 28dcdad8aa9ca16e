/*
 * Models a class declaration: bounds, name, name offset, super type name, four modifier flags and
 * lists of fields, methods, constructors and generics types. The constructor clears every flag and
 * creates empty lists, which the setters replace wholesale. The name offsets need setName to have
 * received a non-null class name.
 */
package pl.com.obtalor.jpalio.model.groovy.element;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;

public class GroovyClass extends GroovyAnnotatedElement {

    private String superClassName; // super class name / interface name

    private boolean publicModifier; // true | false
    private boolean finalModifier; // true | false
    private boolean abstractModifier; // true | false
    private boolean strictfpModifier; // true | false

    private int nameStartOffset = -1;

    /**
     * These three lists are public and also have setters, so callers may reach them directly or
     * swap them, and nothing here keeps them non-null after a setter call.
     */
    public List<GroovyModelElement> fields;
    public List<GroovyMethod> methods;
    public List<GroovyModelElement> constructors;

    private List<GroovyGenericsType> genericsTypes;

    public GroovyClass(int startOffset, int stopOffset, int nameStartOffset, String className, String superClassName) { // 'public class CI {'
        setElementBounds(startOffset, stopOffset);
        setName(className);
        this.superClassName = superClassName;

        publicModifier = false;
        finalModifier = false;
        abstractModifier = false;
        strictfpModifier = false;
        this.nameStartOffset = nameStartOffset;

        this.fields = new ArrayList<GroovyModelElement>(1);
        this.methods = new ArrayList<GroovyMethod>(5);
        this.constructors = new ArrayList<GroovyModelElement>(1);
        // Generics types start as an empty list, not null, so getGenericsTypes can be iterated at
        // once.
        this.genericsTypes = new ArrayList<GroovyGenericsType>(1);
    }

    @Override
    public int getNameStartOffset() {
        return nameStartOffset;
    }

    @Override
    public int getNameEndOffset() {
        // The end is start plus name length: a name "CI" starting at 13 gives 15. A null name
        // throws.
        return nameStartOffset + getName().length();
    }

    @Override
    public String toString() {
        return getName();
    }

    public String getSuperClassName() {
        return superClassName;
    }

    public void setSuperClassName(String superClassName) {
        this.superClassName = superClassName;
    }

    public boolean isPublicModifier() {
        return publicModifier;
    }

    public void setPublicModifier(boolean publicModifier) {
        this.publicModifier = publicModifier;
    }

    public boolean isNoneOrPackageDefaultModifier() {
        // True only when no flag is set, so a final or abstract class without public still returns
        // false here.
        return !publicModifier && !finalModifier && !abstractModifier && !strictfpModifier;
    }

    public boolean isFinalModifier() {
        return finalModifier;
    }

    public void setFinalModifier(boolean finalModifier) {
        this.finalModifier = finalModifier;
    }

    public boolean isAbstractModifier() {
        return abstractModifier;
    }

    public void setAbstractModifier(boolean abstractModifier) {
        this.abstractModifier = abstractModifier;
    }

    public boolean isStrictfpModifier() {
        return strictfpModifier;
    }

    public void setStrictfpModifier(boolean strictfpModifier) {
        this.strictfpModifier = strictfpModifier;
    }

    public List<GroovyModelElement> getFields() {
        return fields;
    }

    public void setFields(List<GroovyModelElement> fields) {
        this.fields = fields;
    }

    public List<GroovyMethod> getMethods() {
        return methods;
    }

    /**
     * Replaces the list reference, so later additions through getMethods go to the list passed in.
     */
    public void setMethods(List<GroovyMethod> methods) {
        this.methods = methods;
    }

    public List<GroovyModelElement> getConstructors() {
        return constructors;
    }

    public void setConstructors(List<GroovyModelElement> constructors) {
        this.constructors = constructors;
    }

    public List<GroovyGenericsType> getGenericsTypes() {
        return genericsTypes;
    }

    public void setGenericsTypes(List<GroovyGenericsType> genericsTypes) {
        this.genericsTypes = genericsTypes;
    }

    @Override
    public List<GroovyModelElement> getChildren() {
        // Returns no children at all, so neither members nor the annotations gathered by the
        // superclass are reported through this method.
        return Collections.emptyList();
    }
}
