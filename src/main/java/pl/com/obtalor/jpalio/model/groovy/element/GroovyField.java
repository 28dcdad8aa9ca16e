/*
 * Models a field declaration: bounds, name, name offset, declared type name and seven modifier
 * flags. The constructor clears every flag and replaces the default type with the given one. The
 * name offsets and the modifier check are derived from this state, and the field reports no
 * children.
 */
package pl.com.obtalor.jpalio.model.groovy.element;

import java.util.Collections;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;

public class GroovyField extends GroovyAnnotatedElement {

    private boolean publicModifier; // true | false
    private boolean protectedModifier; // true | false
    private boolean privateModifier; // true | false
    private boolean finalModifier; // true | false
    private boolean staticModifier; // true | false
    private boolean transientModifier; // true | false
    private boolean volatileModifier; // true | false

    /**
     * The -1 initializer is always overwritten by the constructor argument.
     */
    private int nameStartOffset = -1;
    /**
     * Every constructor call overwrites this default, even when the argument is null.
     */
    private String classType = "java.lang.Object";

    /**
     * Arguments are name first, then type, the reverse of GroovyParameter's constructor.
     */
    public GroovyField(int startOffset, int stopOffset, int nameStartOffset, String fieldName, String classType) {
        setElementBounds(startOffset, stopOffset);
        setName(fieldName);
        publicModifier = false;
        protectedModifier = false;
        privateModifier = false;
        finalModifier = false;
        staticModifier = false;
        transientModifier = false;
        volatileModifier = false;
        this.nameStartOffset = nameStartOffset;
        this.classType = classType;
    }

    @Override
    public int getNameStartOffset() {
        return nameStartOffset;
    }

    @Override
    public int getNameEndOffset() {
        // A name "count" at offset 20 ends at 25. A null name throws.
        return nameStartOffset + getName().length();
    }

    @Override
    public String toString() {
        return getName();
    }

    public boolean isPublicModifier() {
        return publicModifier;
    }

    public void setPublicModifier(boolean publicModifier) {
        this.publicModifier = publicModifier;
    }

    public boolean isProtectedModifier() {
        return protectedModifier;
    }

    public void setProtectedModifier(boolean protectedModifier) {
        this.protectedModifier = protectedModifier;
    }

    public boolean isPrivateModifier() {
        return privateModifier;
    }

    public void setPrivateModifier(boolean privateModifier) {
        this.privateModifier = privateModifier;
    }

    public boolean isFinalModifier() {
        return finalModifier;
    }

    public void setFinalModifier(boolean finalModifier) {
        this.finalModifier = finalModifier;
    }

    public boolean isStaticModifier() {
        return staticModifier;
    }

    public void setStaticModifier(boolean staticModifier) {
        this.staticModifier = staticModifier;
    }

    public boolean isTransientModifier() {
        return transientModifier;
    }

    public void setTransientModifier(boolean transientModifier) {
        this.transientModifier = transientModifier;
    }

    public boolean isVolatileModifier() {
        return volatileModifier;
    }

    public void setVolatileModifier(boolean volatileModifier) {
        this.volatileModifier = volatileModifier;
    }

    public boolean isNoneOrPackageDefaultModifier() {
        // True only when all seven flags are false, so a static or final field with no access
        // keyword returns false.
        return !publicModifier && !protectedModifier && !privateModifier && !finalModifier && !staticModifier && !transientModifier && !volatileModifier;
    }

    public String getClassType() {
        return classType;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    @Override
    public List<GroovyModelElement> getChildren() {
        // Annotations stored by the superclass are not included, since this override returns an
        // empty list.
        return Collections.emptyList();
    }

}
