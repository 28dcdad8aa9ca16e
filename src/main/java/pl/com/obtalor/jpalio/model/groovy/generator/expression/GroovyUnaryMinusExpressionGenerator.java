/*
 * Converts a Groovy UnaryMinusExpression AST node into a GroovyUnaryMinusExpression model element
 * that covers the same source offsets. Its operand is generated through the shared expression
 * dispatcher, and the node's annotations are attached.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.UnaryMinusExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyUnaryMinusExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyAnnotationGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

public class GroovyUnaryMinusExpressionGenerator<K> extends GroovyElementGenerator<K> {

	public static GroovyModelElement getElement(final ASTNode element,
			final LineToOffsetConverter offsetConverter,
			final String objectContent) {
		// Passing any node other than a UnaryMinusExpression fails at this cast with
		// ClassCastException.
		UnaryMinusExpression unaryMinusExpression = (UnaryMinusExpression) element;
		final int startOffset = offsetConverter.getAbsoluteStartOffset(unaryMinusExpression);
		final int stopOffset = offsetConverter.getAbsoluteStopOffset(unaryMinusExpression);
		GroovyUnaryMinusExpression groovyExpression = new GroovyUnaryMinusExpression(
				startOffset, stopOffset);
		// The dispatcher's result is cast to GroovyModelExpression, so a model element that is not
		// an expression throws ClassCastException.
		GroovyModelExpression operandExpression = (GroovyModelExpression) GroovyExpressionGenerator.getElement(
				unaryMinusExpression.getExpression(), offsetConverter, objectContent);
		// Unlike the ternary and tuple generators, this one generates and sets no result type, and
		// only the operand and annotations are attached.
		groovyExpression.setExpression(operandExpression);
		groovyExpression.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(
				unaryMinusExpression.getAnnotations(), offsetConverter, objectContent));
		return groovyExpression;
	}

}
