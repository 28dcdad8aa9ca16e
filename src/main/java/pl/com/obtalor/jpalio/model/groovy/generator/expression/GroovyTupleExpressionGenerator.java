/*
 * Converts a Groovy TupleExpression AST node into a GroovyTupleExpression model element that
 * covers the same source offsets. It generates each element expression through the shared
 * expression dispatcher, adds them one by one, and then attaches the node's type and annotations.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.Expression;
import org.codehaus.groovy.ast.expr.TupleExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyTupleExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyAnnotationGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyClassGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

public class GroovyTupleExpressionGenerator<K> extends GroovyElementGenerator<K> {

	public static GroovyModelElement getElement(final ASTNode element,
			final LineToOffsetConverter offsetConverter,
			final String objectContent) {
		// The cast also accepts the library subclass ArgumentListExpression, and other node kinds
		// throw ClassCastException.
		TupleExpression tupleExpression = (TupleExpression) element;
		final int startOffset = offsetConverter.getAbsoluteStartOffset(tupleExpression);
		final int stopOffset = offsetConverter.getAbsoluteStopOffset(tupleExpression);
		GroovyTupleExpression groovyExpression = new GroovyTupleExpression(
				startOffset, stopOffset);
		// Children are appended in source order, one model expression for each AST expression. An
		// empty tuple yields an element with no children, but it still gets its type and
		// annotations.
		for (Expression expression : tupleExpression.getExpressions()) {
			GroovyModelExpression groovyModelExpression = (GroovyModelExpression) GroovyExpressionGenerator.getElement(
					expression, offsetConverter, objectContent);
			groovyExpression.addExpression(groovyModelExpression);
		}
		GroovyClass typeClass = (GroovyClass) GroovyClassGenerator.getElement(
				tupleExpression.getType(), offsetConverter, objectContent);
		// This model class takes its type through setClassType, not through setType as the ternary
		// and static call generators do.
		groovyExpression.setClassType(typeClass);
		groovyExpression.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(
				tupleExpression.getAnnotations(), offsetConverter, objectContent));
		return groovyExpression;
	}

}
