/*
 * Converts a Groovy TernaryExpression AST node into a GroovyTernaryOperatorExpression model
 * element that covers the same source offsets. Its one static method generates the condition and
 * both branches through the shared expression dispatcher and builds the result type through
 * GroovyClassGenerator. It then sets all of them, together with the node's annotations, on the
 * element.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.TernaryExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyTernaryOperatorExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyAnnotationGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyClassGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

public class GroovyTernaryOperatorExpressionGenerator<K> extends GroovyElementGenerator<K> {

	public static GroovyModelElement getElement(final ASTNode element,
			final LineToOffsetConverter offsetConverter,
			final String objectContent) {
		// The cast also accepts the library subclass ElvisOperatorExpression, and any node outside
		// that hierarchy throws ClassCastException.
		TernaryExpression ternaryExpression = (TernaryExpression) element;
		final int startOffset = offsetConverter.getAbsoluteStartOffset(ternaryExpression);
		final int stopOffset = offsetConverter.getAbsoluteStopOffset(ternaryExpression);
		GroovyTernaryOperatorExpression groovyExpression = new GroovyTernaryOperatorExpression(
				startOffset, stopOffset);
		// The three sub-expressions are generated in the order condition, false branch, true
		// branch, before the type is built and before any setter runs. Each one is stored in its
		// own slot by name, not matched by position.
		GroovyModelExpression booleanExpression = (GroovyModelExpression) GroovyExpressionGenerator.getElement(
				ternaryExpression.getBooleanExpression(), offsetConverter, objectContent);
		GroovyModelExpression falseExpression = (GroovyModelExpression) GroovyExpressionGenerator.getElement(
				ternaryExpression.getFalseExpression(), offsetConverter, objectContent);
		GroovyModelExpression trueExpression = (GroovyModelExpression) GroovyExpressionGenerator.getElement(
				ternaryExpression.getTrueExpression(), offsetConverter, objectContent);
		GroovyClass typeClass = (GroovyClass) GroovyClassGenerator.getElement(
				ternaryExpression.getType(), offsetConverter, objectContent);
		groovyExpression.setBooleanExpression(booleanExpression);
		groovyExpression.setFalseExpression(falseExpression);
		groovyExpression.setTrueExpression(trueExpression);
		groovyExpression.setType(typeClass);
		groovyExpression.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(
				ternaryExpression.getAnnotations(), offsetConverter, objectContent));
		return groovyExpression;
	}

}
