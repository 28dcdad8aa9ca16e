/*
 * Converts a Groovy StaticMethodCallExpression AST node into a GroovyStaticMethodCallExpression
 * model element that spans the same source offsets. Its single static entry point reads the node's
 * owner class, argument list, method name, result type and annotations. It hands each nested node
 * to the matching shared generator and attaches the results to the new element.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.StaticMethodCallExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyArgumentListExpression;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyStaticMethodCallExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyAnnotationGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyClassGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

public class GroovyStaticMethodCallExpressionGenerator<K> extends GroovyElementGenerator<K> {

	public static GroovyModelElement getElement(final ASTNode element,
			final LineToOffsetConverter offsetConverter,
			final String objectContent) {
		// The caller must pass a StaticMethodCallExpression, and any other node fails here with
		// ClassCastException.
		StaticMethodCallExpression staticMethodCallExpression = (StaticMethodCallExpression) element;
		final int startOffset = offsetConverter.getAbsoluteStartOffset(staticMethodCallExpression);
		final int stopOffset = offsetConverter.getAbsoluteStopOffset(staticMethodCallExpression);
		GroovyStaticMethodCallExpression groovyExpression = new GroovyStaticMethodCallExpression(
				startOffset, stopOffset);
		// The owner class is built through getShallowElement, while the result type below goes
		// through getElement, so the two class references come from different GroovyClassGenerator
		// entry points.
		GroovyClass owner = (GroovyClass) GroovyClassGenerator.getShallowElement(
				staticMethodCallExpression.getOwnerType(), offsetConverter, objectContent);
		groovyExpression.setOwnerType(owner);
		// Arguments go through the general expression dispatcher and are then cast to an argument
		// list, so if the dispatcher returns any other model element, the cast throws
		// ClassCastException.
		GroovyModelExpression arguments = (GroovyModelExpression) GroovyExpressionGenerator.getElement(
				staticMethodCallExpression.getArguments(), offsetConverter, objectContent);
		groovyExpression.setArguments((GroovyArgumentListExpression) arguments);
		// The method name is copied from the node as a plain string and is not resolved to a model
		// element.
		groovyExpression.setMethod(staticMethodCallExpression.getMethod());
		GroovyClass type = (GroovyClass) GroovyClassGenerator.getElement(
				staticMethodCallExpression.getType(), offsetConverter, objectContent);
		groovyExpression.setType(type);
		groovyExpression.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(
				staticMethodCallExpression.getAnnotations(), offsetConverter, objectContent));
		return groovyExpression;
	}

}
