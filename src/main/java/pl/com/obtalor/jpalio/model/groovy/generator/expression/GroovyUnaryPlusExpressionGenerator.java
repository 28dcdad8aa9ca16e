/*
 * Converts a Groovy UnaryPlusExpression AST node into a GroovyUnaryPlusExpression model element
 * over the same source offsets. The operand is built by the shared expression dispatcher, and the
 * node's annotations are copied onto the element.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.UnaryPlusExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyUnaryPlusExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyAnnotationGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

public class GroovyUnaryPlusExpressionGenerator<K> extends GroovyElementGenerator<K> {

	public static GroovyModelElement getElement(final ASTNode element,
			final LineToOffsetConverter offsetConverter,
			final String objectContent) {
		// This cast requires a UnaryPlusExpression, and any other AST node raises
		// ClassCastException.
		UnaryPlusExpression unaryPlusExpression = (UnaryPlusExpression) element;
		final int startOffset = offsetConverter.getAbsoluteStartOffset(unaryPlusExpression);
		final int stopOffset = offsetConverter.getAbsoluteStopOffset(unaryPlusExpression);
		GroovyUnaryPlusExpression groovyExpression = new GroovyUnaryPlusExpression(
				startOffset, stopOffset);
		// The operand is whatever the dispatcher returns for the wrapped expression, and it must
		// be a GroovyModelExpression or the cast fails.
		GroovyModelExpression operandExpression = (GroovyModelExpression) GroovyExpressionGenerator.getElement(
				unaryPlusExpression.getExpression(), offsetConverter, objectContent);
		// No type is attached to this element, unlike the ternary, tuple and variable generators.
		// The element carries only the operand and annotations.
		groovyExpression.setExpression(operandExpression);
		groovyExpression.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(
				unaryPlusExpression.getAnnotations(), offsetConverter, objectContent));
		return groovyExpression;
	}

}
