/*
 * Models a method declaration: bounds, name and name offset, nine modifier flags, return type,
 * generics types, parameters, a body block and several lists of variables found in the body. The
 * constructor gives every list an empty instance and leaves the body and the return type null. The
 * setters replace each part wholesale, and getChildren joins most of them into one list. It can
 * also hold a module function info set through setRegistryMethod.
 */
package pl.com.obtalor.jpalio.model.groovy.element;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.groovy.GroovyClassInfo;
import pl.com.obtalor.jpalio.lang.modules.groovy.GroovyModuleFunctionInfo;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.element.statement.GroovyBlockStatement;

public class GroovyMethod extends GroovyAnnotatedElement {

    /**
     * Written only by setRegistryMethod and read by getGroovyModuleFunctionInfo, and null until
     * then.
     */
    private GroovyModuleFunctionInfo groovyModuleFunctionInfo; // bind to base 'module function info'

    private boolean publicModifier; // true | false
    private boolean protectedModifier; // true | false
    private boolean privateModifier; // true | false
    private boolean finalModifier; // true | false
    private boolean abstractModifier; // true | false
    private boolean staticModifier; // true | false
    private boolean nativeModifier; // true | false
    private boolean synchronizedModifier; // true | false
    private boolean strictfpModifier; // true | false

    private int nameStartOffset = -1;

    private GroovyReturnType returnType; // info about return type and its bounds

    private List<GroovyModelElement> declaredVariables; // variables which are declared (not referenced via field ".") in function scope
    private List<GroovyModelElement> referencedLocalVariables; // variables which are referred to a declared variable in function scope (but using "." construction)
    private List<GroovyModelElement> referencedClassVariables; // variables which are referred to a field in class scope (but using "." construction)
    private List<GroovyModelElement> localVariables;
    private List<GroovyGenericsType> genericsTypes;
    private List<GroovyParameter> parameters;
    private GroovyBlockStatement bodyContent;

    /**
     * The parameter named fieldName holds the method's name.
     */
    public GroovyMethod(int startOffset, int stopOffset, int nameStartOffset, String fieldName) {
        setElementBounds(startOffset, stopOffset);
        setName(fieldName);
        publicModifier = false;
        protectedModifier = false;
        privateModifier = false;
        finalModifier = false;
        abstractModifier = false;
        staticModifier = false;
        nativeModifier = false;
        synchronizedModifier = false;
        strictfpModifier = false;
        this.nameStartOffset = nameStartOffset;
        // Each method gets its own list instances, so no list is shared between methods.
        this.declaredVariables = new ArrayList<GroovyModelElement>(1);
        this.referencedLocalVariables = new ArrayList<GroovyModelElement>(1);
        this.referencedClassVariables = new ArrayList<GroovyModelElement>(1);
        this.localVariables = new ArrayList<GroovyModelElement>(1);
        this.genericsTypes = new ArrayList<GroovyGenericsType>(0);
        this.parameters = new ArrayList<GroovyParameter>(0);
        // The body and the return type stay null until their setters run, yet getChildren still
        // adds both, so its result may end with null entries.
        this.bodyContent = null;
        this.returnType = null;
    }

    @Override
    public int getNameStartOffset() {
        // The -1 initializer never survives construction; this is the constructor argument.
        return nameStartOffset;
    }

    @Override
    public int getNameEndOffset() {
        // A name "run" at offset 40 gives an end of 43. The name must be non-null.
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

    public boolean isAbstractModifier() {
        return abstractModifier;
    }

    public void setAbstractModifier(boolean abstractModifier) {
        this.abstractModifier = abstractModifier;
    }

    public boolean isStaticModifier() {
        return staticModifier;
    }

    public void setStaticModifier(boolean staticModifier) {
        this.staticModifier = staticModifier;
    }

    public boolean isNativeModifier() {
        return nativeModifier;
    }

    public void setNativeModifier(boolean nativeModifier) {
        this.nativeModifier = nativeModifier;
    }

    public boolean isSynchronizedModifier() {
        return synchronizedModifier;
    }

    public void setSynchronizedModifier(boolean synchronizedModifier) {
        this.synchronizedModifier = synchronizedModifier;
    }

    public boolean isStrictfpModifier() {
        return strictfpModifier;
    }

    public void setStrictfpModifier(boolean strictfpModifier) {
        this.strictfpModifier = strictfpModifier;
    }

    public boolean isNoneOrPackageDefaultModifier() {
        // True only when none of the nine flags is set, so a static method with no access keyword
        // returns false.
        return !publicModifier && !protectedModifier && !privateModifier && !finalModifier && !abstractModifier
                && !staticModifier && !nativeModifier && !synchronizedModifier && !strictfpModifier;
    }

    public List<GroovyModelElement> getLocalVariables() {
        return localVariables;
    }

    /**
     * Setting any list that getChildren reads to null makes getChildren throw, since it reads each
     * size.
     */
    public void setLocalVariables(List<GroovyModelElement> localVariables) {
        this.localVariables = localVariables;
    }

    public List<GroovyGenericsType> getGenericsTypes() {
        return genericsTypes;
    }

    public void setGenericsTypes(List<GroovyGenericsType> genericsTypes) {
        this.genericsTypes = genericsTypes;
    }

    public List<GroovyParameter> getParameters() {
        return parameters;
    }

    /**
     * Replaces the parameter list, and later getChildren calls report the new list's entries.
     */
    public void setParameters(List<GroovyParameter> parameters) {
        this.parameters = parameters;
    }

    public GroovyBlockStatement getBodyContent() {
        return bodyContent;
    }

    /**
     * The block is stored as given and becomes the second-to-last entry of getChildren.
     */
    public void setBodyContent(GroovyBlockStatement bodyContent) {
        this.bodyContent = bodyContent;
    }

    public GroovyReturnType getReturnType() {
        return returnType;
    }

    /**
     * The return type becomes the last entry of getChildren.
     */
    public void setReturnType(GroovyReturnType returnType) {
        this.returnType = returnType;
    }

    /**
     * Returns the live list, so additions by callers go straight into the method model.
     */
    public List<GroovyModelElement> getDeclaredVariables() {
        return declaredVariables;
    }

    public void setDeclaredVariables(List<GroovyModelElement> declaredVariables) {
        this.declaredVariables = declaredVariables;
    }

    public List<GroovyModelElement> getReferencedLocalVariables() {
        return referencedLocalVariables;
    }

    /**
     * This list and the class-variable list below are reachable only through their getters, not
     * through getChildren.
     */
    public void setReferencedLocalVariables(List<GroovyModelElement> referencedLocalVariables) {
        this.referencedLocalVariables = referencedLocalVariables;
    }

    public List<GroovyModelElement> getReferencedClassVariables() {
        return referencedClassVariables;
    }

    public void setReferencedClassVariables(List<GroovyModelElement> referencedClassVariables) {
        this.referencedClassVariables = referencedClassVariables;
    }

    @Override
    public List<GroovyModelElement> getChildren() {
        // Capacity is the four list sizes plus 2 for the body and the return type: 1 declared, 0
        // generics, 2 parameters and 3 locals give 8.
        List<GroovyModelElement> elements = new ArrayList<GroovyModelElement>(declaredVariables.size() +
                genericsTypes.size() +
                parameters.size() +
                localVariables.size() +
                2
        );
        // The order is declared variables, generics types, parameters, local variables, body, then
        // return type. The two referenced-variable lists and the annotations are left out.
        elements.addAll(declaredVariables);
        elements.addAll(genericsTypes);
        elements.addAll(parameters);
        elements.addAll(localVariables);
        elements.add(bodyContent);
        elements.add(returnType);
        return elements;
    }

    public GroovyClassInfo getResultClass() {
        // Returns null for every method, so callers must handle a null class info.
        return null;
    }

    /**
     * Stores the info read back by getGroovyModuleFunctionInfo; the setter and getter names
     * differ.
     */
    public void setRegistryMethod(GroovyModuleFunctionInfo groovyModuleFunctionInfo) {
        this.groovyModuleFunctionInfo = groovyModuleFunctionInfo;
    }

    public GroovyModuleFunctionInfo getGroovyModuleFunctionInfo() {
        return groovyModuleFunctionInfo;
    }

}
