/*
 * Converts a Groovy VariableExpression AST node into a GroovyVariableExpression model element that
 * covers the same source offsets. The entry method records the variable name, copies the node's
 * modifier bits into boolean flags through setModifiers, builds the declared type through
 * GroovyClassGenerator and attaches the node's annotations. Unlike the other expression generators
 * here, it generates no nested expressions.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import java.lang.reflect.Modifier;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.ClassNode;
import org.codehaus.groovy.ast.expr.VariableExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyVariableExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyAnnotationGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyClassGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

public class GroovyVariableExpressionGenerator<K> extends GroovyElementGenerator<K> {

	public static GroovyModelElement getElement(final ASTNode element,
			final LineToOffsetConverter offsetConverter,
			final String objectContent) {
		// Only a VariableExpression is accepted, and other nodes throw ClassCastException at this
		// cast.
		VariableExpression variableExpression = (VariableExpression) element;
		final int startOffset = offsetConverter.getAbsoluteStartOffset(variableExpression);
		final int stopOffset = offsetConverter.getAbsoluteStopOffset(variableExpression);
		// The name goes into the constructor and is stored again through setVariable below, so
		// both fields hold the same string from getName.
		GroovyVariableExpression groovyExpression = new GroovyVariableExpression(
				startOffset, stopOffset, variableExpression.getName());
		// The modifier flags are taken from the variable itself, not from its type ClassNode.
		setModifiers(variableExpression, groovyExpression);
		// The type is built with the full getElement, not the shallow variant used for a static
		// call's owner, and the result must be a GroovyClass or the cast fails.
		groovyExpression.setClassType(
				(GroovyClass)GroovyClassGenerator.getElement(variableExpression.getType(), offsetConverter, objectContent));
		groovyExpression.setVariable(variableExpression.getName());
		groovyExpression.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(
				variableExpression.getAnnotations(), offsetConverter, objectContent));
		return groovyExpression;
	}

	/**
	 * Copies each java.lang.reflect.Modifier bit of the node into a separate boolean flag. The
	 * node must be a VariableExpression, otherwise the cast throws ClassCastException. For example,
	 * modifiers 0x11 (PUBLIC | FINAL) set only the public and final flags and clear the other
	 * five.
	 */
	private static void setModifiers(ASTNode node, final GroovyVariableExpression groovyVariableExpression) {
		// Each line reads getModifiers afresh, and a node with modifiers 0 leaves all seven flags
		// false. Modifier bits such as abstract or synchronized have no flag here and are dropped.
		groovyVariableExpression.setPublicModifier(Modifier.isPublic(((VariableExpression) node).getModifiers()));
		groovyVariableExpression.setProtectedModifier(Modifier.isProtected(((VariableExpression) node).getModifiers()));
		groovyVariableExpression.setPrivateModifier(Modifier.isPrivate(((VariableExpression) node).getModifiers()));
		groovyVariableExpression.setFinalModifier(Modifier.isFinal(((VariableExpression) node).getModifiers()));
		groovyVariableExpression.setStaticModifier(Modifier.isStatic(((VariableExpression) node).getModifiers()));
		groovyVariableExpression.setTransientModifier(Modifier.isTransient(((VariableExpression) node).getModifiers()));
		groovyVariableExpression.setVolatileModifier(Modifier.isVolatile(((VariableExpression) node).getModifiers()));
	}

}
