/*
 * Builds a GroovyElvisOperatorExpression model element from a Groovy Elvis node such as a ?: b. It
 * records the node's offsets, its three sub-expressions, its type and its annotations. Each
 * sub-expression is built through GroovyExpressionGenerator, which calls back into the per-type
 * generators, so arbitrarily nested operands are converted recursively.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.ElvisOperatorExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyElvisOperatorExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyAnnotationGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyClassGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

public class GroovyElvisOperatorExpressionGenerator<K> extends GroovyElementGenerator<K> {

	/**
	 * Generates GroovyElvisOperatorExpression from abstract syntax tree
	 * 
	 * @param element
	 *            - Groovy abstract syntax tree
	 * @param offsetConverter
	 *            - line to offset converter
	 * @param objectContent
	 *            - content of Groovy abstract tree
	 * @return generated Groovy model element
	 */
	public static GroovyModelElement getElement(final ASTNode element, final LineToOffsetConverter offsetConverter, final String objectContent) {
		// The cast throws ClassCastException for other nodes. The dispatcher only calls this
		// method inside its TernaryExpression branch, after an instanceof ElvisOperatorExpression
		// check.
		ElvisOperatorExpression expression = (ElvisOperatorExpression) element;
		int startOffset = offsetConverter.getAbsoluteStartOffset(expression);
		int stopOffset = offsetConverter.getAbsoluteStopOffset(expression);
		GroovyElvisOperatorExpression groovyExpression = new GroovyElvisOperatorExpression(startOffset, stopOffset);
		
		// The Groovy library builds an Elvis node's boolean test from the same operand that serves
		// as its true branch. For a ?: b, both the boolean and true children are therefore built
		// from a, and they can cover the same source range, while b becomes the false child.
		GroovyModelExpression booleanExpression = (GroovyModelExpression) GroovyExpressionGenerator.getElement(expression.getBooleanExpression(), offsetConverter, objectContent);
		GroovyModelExpression falseExpression = (GroovyModelExpression) GroovyExpressionGenerator.getElement(expression.getFalseExpression(), offsetConverter, objectContent);
		GroovyModelExpression trueExpression = (GroovyModelExpression) GroovyExpressionGenerator.getElement(expression.getTrueExpression(), offsetConverter, objectContent);
		// This is the type reported by the node itself, not a type inferred from the two branches.
		GroovyClass typeClass = (GroovyClass) GroovyClassGenerator.getElement(expression.getType(), offsetConverter, objectContent);
		
		groovyExpression.setBooleanExpression(booleanExpression);
		groovyExpression.setFalseExpression(falseExpression);
		groovyExpression.setTrueExpression(trueExpression);
		groovyExpression.setType(typeClass);
		
		// Sets list of GroovyGenericType elements from annotations 
		groovyExpression.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(expression.getAnnotations(), offsetConverter, objectContent));
		
		return groovyExpression;
	}
}
