/*
 * Converts a Groovy cast into a model node holding the target class, the converted operand and the
 * annotations. The span is computed from those two parts rather than taken from the cast node, and
 * the type is converted before the operand.
 */
package pl.com.obtalor.jpalio.model.groovy.generator.expression;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.CastExpression;

import pl.com.obtalor.jpalio.model.engine.LineToOffsetConverter;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyCastExpression;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyAnnotationGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyClassGenerator;
import pl.com.obtalor.jpalio.model.groovy.generator.GroovyElementGenerator;

public class GroovyCastExpressionGenerator <K> extends GroovyElementGenerator<K> {
	
	public static GroovyModelElement getElement(ASTNode element, LineToOffsetConverter offsetConverter, String objectContent) {
		CastExpression expression = (CastExpression) element;
		
		// The span runs from the earlier start to the later stop of the cast type and the cast operand, rather
		// than using the offsets of the cast node itself.
		int startOffset = Math.min(offsetConverter.getAbsoluteStartOffset(expression.getType()), offsetConverter.getAbsoluteStartOffset(expression.getExpression()));
		// With the type at 1..7 and the operand at 9..10, the span is 1..10. With the operand
		// first, at 0..1, and the type at 5..11, it is 0..11. Prefix form (T) x and postfix form x
		// as T both get a covering span.
		int stopOffset = Math.max(offsetConverter.getAbsoluteStopOffset(expression.getType()), offsetConverter.getAbsoluteStopOffset(expression.getExpression()));
		
		GroovyCastExpression groovyExpression = new GroovyCastExpression(startOffset, stopOffset);
		
		GroovyClass castClass = (GroovyClass) GroovyClassGenerator.getElement(expression.getType(), offsetConverter, objectContent);
		groovyExpression.setCastClass(castClass);
		
		// The operand goes through GroovyExpressionGenerator.getElement, so nested casts such as
		// (A)(B)x produce nested cast nodes.
		GroovyModelExpression castedExpression = (GroovyModelExpression) GroovyExpressionGenerator.getElement(expression.getExpression(), offsetConverter, objectContent);
		groovyExpression.setCastedExpression(castedExpression);

		groovyExpression.addAnnotations(GroovyAnnotationGenerator.getGroovyGenericTypes(expression.getAnnotations(), offsetConverter, objectContent));
		
		return groovyExpression;
	}

}
