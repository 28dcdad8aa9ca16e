/*
 * Models a method parameter: bounds, name, name offset, declared type, seven modifier flags and a
 * default value field. It implements the GroovyVariable marker. As for fields, the name offsets
 * come from the start offset and the name length, and the parameter reports no children.
 */
package pl.com.obtalor.jpalio.model.groovy.element;

import java.util.Collections;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;

public class GroovyParameter extends GroovyAnnotatedElement implements GroovyVariable {

    /**
     * One shared zero-length array, usable wherever an empty parameter array is needed without
     * allocating a new one.
     */
    public static final GroovyParameter[] EMPTY_ARRAY = new GroovyParameter[0];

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
    private String classType = "java.lang.Object";
    private GroovyModelExpression defaultValue; // some value, eg. 6, 'dgfgh' (but without number brackets, etc.). Or null if not exist

    /**
     * Arguments are type first, then name, the reverse of GroovyField's constructor. Only final
     * and static are cleared explicitly; the other flags are false by Java default.
     */
    public GroovyParameter(int startOffset, int stopOffset, int nameStartOffset, String classType, String name) {
        setElementBounds(startOffset, stopOffset);
        setName(name);
        finalModifier = false;
        staticModifier = false;
        // The "java.lang.Object" default is replaced even by a null argument.
        this.classType = classType;
        this.nameStartOffset = nameStartOffset;
    }

    @Override
    public int getNameStartOffset() {
        return nameStartOffset;
    }

    @Override
    public int getNameEndOffset() {
        // A name "id" at offset 30 ends at 32. A null name throws.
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
        // True only when all seven flags are false, so a final parameter returns false.
        return !publicModifier && !protectedModifier && !privateModifier && !finalModifier && !staticModifier && !transientModifier && !volatileModifier;
    }

    public String getClassType() {
        return classType;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    /**
     * Neither the superclass's annotations nor the default value are reported as children.
     */
    public List<GroovyModelElement> getChildren() {
        return Collections.emptyList();
    }

}
