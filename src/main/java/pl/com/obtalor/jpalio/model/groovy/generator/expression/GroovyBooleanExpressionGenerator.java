/*
 * Converts a Groovy boolean wrapper into either a negation node or a plain boolean node, depending
 * on whether the wrapped expression is itself a negation. Both branches record the span and
 * annotations. The negation branch re-enters this same method, while the plain branch hands the
 * operand to GroovyExpressionGenerator.getElement.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.BooleanExpression;
import org.codehaus.groovy.ast.expr.NotExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyBooleanExpression;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyNotExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyAnnotationGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

public class GroovyBooleanExpressionGenerator <K> extends GroovyElementGenerator<K> {
	
	public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent) {
		BooleanExpression expression = (BooleanExpression) element;
		
		int startOffset = offsetConverter.getAbsoluteStartOffset(expression);
		int stopOffset = offsetConverter.getAbsoluteStopOffset(expression);
		
		GroovyModelExpression groovyExpression;
		
		if (expression.getExpression() instanceof NotExpression) {
			groovyExpression = new GroovyNotExpression(startOffset, stopOffset);
			
			// NotExpression is a subclass of BooleanExpression, so the cast in the recursive call
			// holds, and there the negation's own operand is converted. For a wrapper around !x
			// this gives a not node holding a boolean node holding x. Both outer nodes take their
			// spans from their own AST nodes.
			GroovyModelExpression groovyPositiveExpression = (GroovyModelExpression) getElement(expression.getExpression(), offsetConverter, objectContent);
			((GroovyNotExpression) groovyExpression).setNegatedExpression(groovyPositiveExpression);
		} else {
			// Any other operand, such as a comparison a > b, is wrapped in a plain boolean node.
			groovyExpression = new GroovyBooleanExpression(startOffset, stopOffset);
			
			GroovyModelExpression booleanExpression = (GroovyModelExpression) GroovyExpressionGenerator.getElement(expression.getExpression(), offsetConverter, objectContent);
			((GroovyBooleanExpression) groovyExpression).setExpression(booleanExpression);
		}
		
		groovyExpression.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(expression.getAnnotations(), offsetConverter, objectContent));
		
		return groovyExpression;
	}

}
