/*
 * Models a named variable with a class reference, a variable string and seven modifier flags. The
 * constructor records the source bounds and passes its name argument to setName; toString returns
 * that name. Flags start false and are changed one by one through setters, and
 * isNoneOrPackageDefaultModifier reports whether none is set. The variable has no child
 * expressions.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.Collections;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;

public class GroovyVariableExpression extends GroovyModelExpression {

	private GroovyClass classType;
	/**
	 * Starts null; only setVariable assigns it, as the constructor does not.
	 */
	private String variable;
	
	/**
	 * Seven independent flags; no setter clears the others, so conflicting ones such as public and
	 * private can both be true.
	 */
	private boolean publicModifier;
	private boolean protectedModifier;
	private boolean privateModifier;
	private boolean finalModifier;
	private boolean staticModifier;
	private boolean transientModifier;
	private boolean volatileModifier;
	
	public GroovyVariableExpression(int start, int end, String typeAndName) {
		setElementBounds (start, end);
		setName (typeAndName);
		publicModifier = false;
		protectedModifier = false;
		privateModifier = false;
		finalModifier = false;
		staticModifier = false;
		transientModifier = false;
		volatileModifier = false;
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

	/**
	 * True only when all seven flags are false. For example, a variable with just finalModifier
	 * set returns false, even though final says nothing about access level, so the method does not
	 * test access level alone.
	 */
	public boolean isNoneOrPackageDefaultModifier() {
		if (!publicModifier &&
			!protectedModifier &&
			!privateModifier &&
			!finalModifier &&
			!staticModifier &&
			!transientModifier &&
			!volatileModifier) {
			
			return true;
		}
		return false;
	}
	
	public GroovyClass getClassType() {
		return classType;
	}
	
	public void setClassType(GroovyClass classType) {
		this.classType = classType;
	}

	public String getVariable() {
		return variable;
	}

	public void setVariable(String variable) {
		this.variable = variable;
	}

	@Override
	public List<GroovyModelElement> getChildren() {
		// Shared immutable empty list, since a variable holds no sub-expressions here.
		return Collections.emptyList();
	}
}
